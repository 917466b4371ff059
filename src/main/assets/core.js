// Bridge between the app's script and the native side. FPWebView hands every prompt of an asset page
// whose default value is "FP_ACTION" to FPBridge; FPEngine calls back with Bridge.invoke('<id>', [args]).
var Bridge = (function () {
    var callbacks = {};
    var nextId = 1;

    return {
        // Keeps the function and returns the id that the native side calls it back with.
        register: function (fn) {
            var id = nextId++;
            callbacks[id] = fn;
            return id;
        },

        invoke: function (id, args) {
            var fn = callbacks[id];
            if (fn) {
                fn.apply(null, args);
            }
        },

        // Runs "Class#method" on the object with the given id and returns the method's value
        // when sync is true.
        call: function (command, id, args, sync) {
            var message = {};
            for (var key in args) {
                message[key] = args[key];
            }
            message.command = command;
            message.__id = String(id);
            message.__sync = !!sync;
            return prompt(JSON.stringify(message), "FP_ACTION");
        }
    };
})();
