/*
 * Builds Android view trees from XML layout assets. loadXML picks the asset path, and parse
 * configures a pull parser and closes the stream. readChildren walks elements recursively: for
 * each known tag name it creates a view, registers it with the action hub under a fresh id, tags
 * it with its name and brace-bound properties, applies plain attributes and attaches child views.
 * The map overload of loadXML passes the first root view, converted to a map, or the error text to
 * script callbacks.
 */
package com.galnovan;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FPUILoader
{
    private static final String TAG = FPUILoader.class.getSimpleName();
    private Context context;
    private FPWebView webView;

    public FPUILoader(Context context) {
        this.context = context;
    }

	public List<View> readChildren(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<View> elements = new ArrayList<View>();

		// Each call consumes events up to the end tag of the element it was called inside, or the
		// end of the document. The recursive calls below consume each child's own end tag, so the
		// start tags handled here belong to direct children. Text events are skipped.
		while (true) {
            int next = parser.next();
			if (next == XmlPullParser.END_TAG) {
				break;
			}
			if (next == XmlPullParser.END_DOCUMENT) {
                break;
            }

			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
                View currentView = null;
                String name = parser.getName();

				if (name.equalsIgnoreCase("FPCardLayout")) {
					currentView = new FPCardLayout(context);
				}
				else if (name.equalsIgnoreCase("FPLayout")) {
                    currentView = new FPLayout(context);
                }
				else if (name.equalsIgnoreCase("FPView")) {
                    currentView = new FPView(context);
                }
				else if (name.equalsIgnoreCase("FPButton")) {
                    currentView = new FPButton(context);
                }
				else if (name.equalsIgnoreCase("FPLabel")) {
                    currentView = new FPLabel(context);
                }
				else if (name.equalsIgnoreCase("FPImageView")) {
                    currentView = new FPImageView(context);
                }
				else if (name.equalsIgnoreCase("FPListView")) {
                    currentView = new FPListView(context);
                }
				else if (name.equalsIgnoreCase("FPWebView")) {
                    currentView = new FPWebView(context);
                }
                else if (name.equalsIgnoreCase("FPScrollView")) {
					currentView = new FPScrollView(context);
				}
				else if (name.equalsIgnoreCase("FPCheckBox")) {
					currentView = new FPCheckBox(context);
				}
                else if (name.equalsIgnoreCase("FPActivityIndicator")) {
					currentView = new FPActivityIndicator(context);
				}
                else if (name.equalsIgnoreCase("FPGridView")) {
					currentView = new FPGridView(context);
				}
                else if (name.equalsIgnoreCase("FPMapView")) {
					currentView = new FPMapView(context);
				}
                else if (name.equalsIgnoreCase("FPTextField")) {
					currentView = new FPTextField(context);
				}
				else if (name.equalsIgnoreCase("FPSearchView")) {
					currentView = new FPSearchView(context);
				}
				else if (name.equalsIgnoreCase("FPProgressBar")) {
					currentView = new FPProgressBar(context);
				}
				else if (name.equalsIgnoreCase("FPSlider")) {
					currentView = new FPSlider(context);
				}
				else if (name.equalsIgnoreCase("FPPagesLayout")) {
					currentView = new FPPagesLayout(context);
				}
				else if (name.equalsIgnoreCase("FPTabsLayout")) {
					currentView = new FPTabsLayout(context);
				}

                // An unrecognised tag leaves currentView null, so nothing is registered or
                // configured. The else branch below still reads its subtree, which keeps parsing
                // in step, and the result is discarded.
                if (currentView != null) {
                    // The same id is registered with the hub and stored in the tag, which links
                    // the view to its hub entry.
                    String objId = FPUtil.getObjectId();
                    FPActionHub.Instance().addObject(currentView, objId);
                    FPView.ViewTag vt = new FPView.ViewTag();
                    vt.name = parser.getAttributeValue(null, "name");
                    vt.id = objId;
                    vt.properties = new HashMap<String, FPView.ViewValue>();
                    currentView.setTag(vt);

                    int attributesCount = parser.getAttributeCount();
                    for (int ii = 0; ii < attributesCount; ++ii) {
                        String attributeName = parser.getAttributeName(ii);
                        if (!attributeName.equalsIgnoreCase("name")) {
                            String attributeValue = parser.getAttributeValue(ii);
                            // A value counts as bound only if it starts with '{' and its first '}'
                            // is its last character. "{title}" is stored as property title, while
                            // "{a}b}" has its first '}' at 2, not 4, and is applied literally.
                            if ((attributeValue.indexOf('{') == 0) && (attributeValue.indexOf('}') == attributeValue.length() - 1)) {
                                attributeValue = attributeValue.substring(1, attributeValue.length() -1);
                                vt.properties.put(attributeName, new FPView.ViewValue(currentView, attributeValue));
                            }
                            else {
                                // Plain values are applied at once, in attribute order, before any
                                // children are read.
                                FPUtil.setAttribute(attributeName, attributeValue, currentView);
                            }
                        }
                    }
                }

                if (currentView instanceof ViewGroup)
                {
                    // All children are parsed and built before any is attached, so by then the
                    // parent is already tagged and configured.
                    List<View> children = readChildren(parser);
                    if (!children.isEmpty())
                    {
                        for (View v : children) {
                            try {
                                // getDeclaredMethod only sees methods declared on the view's own
                                // class, not inherited ones. A class such as FPTabsLayout that
                                // declares addViewInternal(Object) therefore receives its children
                                // itself.
                                Method method = currentView.getClass().getDeclaredMethod("addViewInternal", Object.class);
                                method.invoke(currentView, v);
                            }
                            catch (NoSuchMethodException nsm) {
                                try {
                                    // This is the fallback for classes without their own
                                    // addViewInternal. getManipulator must likewise be declared on
                                    // the class, and the child goes to the FPView it returns. A
                                    // failure is logged and that child is dropped while the loop
                                    // continues.
                                    Method method = currentView.getClass().getDeclaredMethod("getManipulator");
                                    FPView sv = (FPView) method.invoke(currentView);
                                    sv.addViewInternal(v);
                                }
                                catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                }
                            }
                            catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }
                    }
                }
                else {
                    // Non-container views still have their nested elements read, so the parser
                    // moves past their end tag; any views built there are not attached.
                    readChildren(parser);
                }

                if (currentView != null) {
                    elements.add(currentView);
                }
			}
        }
        return elements;
    }

	public List<View> parse(InputStream in) throws XmlPullParserException, IOException
	{
		try {
			XmlPullParser parser = Xml.newPullParser();

			// With namespace processing off, prefixed attribute names arrive with their prefix,
			// and getAttributeValue(null, "name") matches the bare name attribute.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect it from the stream.
			parser.setInput(in, null);

			return readChildren(parser);
		}
		finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}

    public View loadXML(String fileName) throws IOException, XmlPullParserException
    {
        String deviceType;

        // Assets come from FPActivity.applicationContext, not from the context passed to the
        // constructor.
        AssetManager manager = FPActivity.applicationContext.getAssets();
        if (FPUtil.isTablet(FPActivity.applicationContext)) {
            deviceType = "tablet";
        }
        else {
            deviceType = "phone";
        }

        InputStream stream = null;
        try {
            // Lookup order is layout/tablet/ or layout/phone/ plus the file name, then layout/
            // plus the file name, then the file name at the asset root. Only the IOException from
            // the last open propagates.
            stream = manager.open("layout/" + deviceType + "/" + fileName);
        }
        catch (Exception ex) {
            // try to look in layout without device type
            try {
                stream = manager.open("layout/" + fileName);
            }
            catch (Exception ex2) {
                stream = manager.open(fileName);
            }
        }

        List<View> views = parse(stream);
        // Only the first top-level view is returned; an empty layout throws
        // IndexOutOfBoundsException.
        return views.get(0);
    }

    public void loadXML(Map<String, ?> args)
    {
        String fileName = FPUtil.stringFromMap("fileName", args);
        int success = FPUtil.intFromMap("success", args);
        int failure = FPUtil.intFromMap("failure", args);

        // On success the root view is converted to a map and passed to the success callback. Any
        // failure is logged and passed, as text, to the failure callback.
        try {
            View rootView = loadXML(fileName);
            Map<String, Object> map = FPUtil.convertNativeToJs(rootView);
            FPEngine.Instance().invokeCallback(success, map);
        } catch (Exception e) {
            // collect the stack trace and log it
            StringWriter	  sw = new StringWriter();
            PrintWriter   pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            Log.e(TAG, exceptionAsString);
            FPEngine.Instance().invokeCallback(failure, e.toString());
        }

    }
}
