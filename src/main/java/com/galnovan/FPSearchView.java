package com.galnovan;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**A searchView is a specialized edittext designed to store and facilitate searches through collections of data.**/
public class FPSearchView extends SearchView{

	// We use these to do some workarounds.
	private static final String PREFS_NAME = "SEARCH_FIELD_BUG_WORKAROUND";

	// Events are all stored here!
	private FPView manipulator = new FPView(this);
	private FPObject rootObject = new FPObject(this);

	// Autocompletions
	private static final String EVENT_ON_QUERY_CHANGE = "onQueryChange";
	private static final String EVENT_ON_QUERY_EXECUTE = "onQueryExecute";
	private ArrayList<String> searchSuggestions;
	private SearchSuggestionsAdapter suggestionsAdapter;

	/**A searchView is a specialized edittext designed to store and facilitate searches through collections of data.**/
	public FPSearchView(Context context) {
		super(context);
		setTextColor("#000000");

		// Set up our bug fix with the selection header
		searchSuggestions = new ArrayList<String>();
		// Walks the SearchView's internal hierarchy to reach its text field(s).
		Collection<EditText> textViews = findChildrenByClass(this, EditText.class);

		for (final EditText textView : textViews) {
			// Assign a random ID to this view.
			textView.setId((int)(Math.random() * 1000));

			// Work around a focus bug.
			textView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Set cursor ONLY after it has been focused.
					if (!hasFocus) {
						textView.setSelection(0);
					} else {
						// Scroll to the end.
						textView.setSelection(textView.getText().length());
					}
				}
			});

			// Fires when the text changes.
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					// Reset the selection shortly after the text changes while unfocused.
					if (!FPSearchView.this.hasFocus()) {
						// The 10 ms delay lets the text change settle before the cursor is moved
						// back to the start.
						textView.postDelayed(new Runnable() {
							@Override
							public void run() {
								textView.setSelection(0);
							}
						}, 10);
					}
				}
			});
		}

		this.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				FPEngine.fireEvent(EVENT_ON_QUERY_EXECUTE, rootObject.getEvents(), query);
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				FPEngine.fireEvent(EVENT_ON_QUERY_CHANGE, rootObject.getEvents(), newText);
				return false;
			}
		});

		this.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				String query = suggestionsAdapter.getSuggestionAt(position);
				// Set the query.
				setQuery(query, true);
				return false;
			}
		});

		// By default, we are always in search mode.
		this.setIconified(false);
		// Not focusable, so the field does not take focus by default.
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);

		// The default text color is black. Do this in order to invert this later.
		this.setBackgroundColor(Color.WHITE);

		suggestionsAdapter = new SearchSuggestionsAdapter(context);
		this.setSuggestionsAdapter(suggestionsAdapter);
	}

	/**Returns the searchView's manipulator**/
	public FPView getManipulator() {
		return manipulator;
	}

	/**Adds an eventListener to the search. The searchView can currently only listen for onQueryChange events that triggers callbacks.**/
	public void addEventListener(Map<String,?> args) {
		rootObject.addEventListener(args);
	}

	/**Returns the search entry text.**/
	public String getQuery(Map<String,Object> args) {
		return this.getQuery().toString();
	}

	/**Sets the search entry text.**/
	public void setQuery(Map<String,Object> args) {
		String query = FPUtil.stringFromMap("query", args, "");
		this.setQuery(query, false);
	}

	/**Sets the search entry text.**/
	public void setQuery(String query) {
		this.setQuery(query, false);
	}

	/**Sets the hint text to use when the searchView is empty.**/
	public void setHint(String hint) {
		setQueryHint(hint);
	}

	/**Sets the hint text to use when the search text is empty. Disable focus not working when set here (read documentation).**/
	public void setHint(final Map<String,Object> args) {
		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				String hint = FPUtil.stringFromMap("hint", args);
				setHint(hint);
			}
		});
		FPActionHub.Instance().queueAction(action);
	}

	/**Sets the text color for this search view.**/
	public void setTextColor(String colorString) {
		Collection<TextView> textViews = findChildrenByClass(this, TextView.class);

		// Set all the textviews
		for (TextView textView : textViews) {
			textView.setTextColor(FPUtil.readColor(colorString));
		}
	}

	/**Finds all of the children of the specified type in the view.**/
	public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
		return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
	}

	private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {
		// Depth-first and recursive, so matches come back in hierarchy order at any depth.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View child = viewGroup.getChildAt(i);
			// isAssignableFrom also matches subclasses, so searching for TextView also returns
			// EditText fields.
			if (clazz.isAssignableFrom(child.getClass())) {
				childrenFound.add((V)child);
			}
			if (child instanceof ViewGroup) {
				gatherChildrenByClass((ViewGroup)child, clazz, childrenFound);
			}
		}

		return childrenFound;
	}

	/**Sets the textColor of the entry view.**/
	public void setTextColor(Map<?,?> args) {
		// A missing "color" key throws NullPointerException.
		setTextColor(args.get("color").toString());
	}

	/**Sets an array of autocompletion suggestions.**/
	public void setSuggestions(final Map<String, Object> args) {
		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				// Replaces the whole suggestion list. "suggestions" must be present and a List.
				List suggestions = (List)args.get("suggestions");
				// The filter copies the list on its worker thread while holding the adapter
				synchronized (suggestionsAdapter) {
					searchSuggestions.clear();
					searchSuggestions.addAll(suggestions);
				}
				// Filtering is on unless autoFilter is given as false.
				boolean autoFilter = FPUtil.boolFromMap("autoFilter", args, true);
				suggestionsAdapter.setFiltered(autoFilter);
			}
		});

		FPActionHub.Instance().queueAction(action);
	}

	private class SearchSuggestionsAdapter extends SimpleCursorAdapter {

		private final String[] mFields = new String[] {
			BaseColumns._ID, "result"
		};
		private boolean isFiltered = true;

		public SearchSuggestionsAdapter(Context context) {
			super(context, R.layout.simple_list_item, null, new String[] {"result"}, new int[] {R.id.tv}, 0);
		}

		public void setFiltered(boolean isFiltered) {
			this.isFiltered = isFiltered;
		}

		public String getSuggestionAt(int position) {
			// The shown cursor, not the newest one that runQueryOnBackgroundThread built on a
			// worker thread, holds the tapped row.
			return ((SuggestionsCursor) getCursor()).getItemAt(position);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// The list is copied under the lock that setSuggestions holds while replacing it.
			synchronized (this) {
				return new SuggestionsCursor(searchSuggestions, constraint);
			}
		}

		private class SuggestionsCursor extends AbstractCursor {

			private ArrayList<String> mResults = new ArrayList<String>();

			public SuggestionsCursor(ArrayList<String> searchSuggestions, CharSequence constraint) {
				// Takes a snapshot of the suggestions, then keeps only entries containing the
				// query as a case-insensitive substring. For example, "ap" keeps "Maple". An empty
				// query keeps everything.
				mResults.addAll(searchSuggestions);
				if (isFiltered) {
					if (!TextUtils.isEmpty(constraint)) {
						String constraintString = constraint.toString().toLowerCase(Locale.ROOT);
						Iterator<String> iterator = mResults.iterator();
						while (iterator.hasNext()) {
							if (!iterator.next().toLowerCase(Locale.ROOT).contains(constraintString)) {
								iterator.remove();
							}
						}
					}
				}
			}

			public String getItemAt(int position) {
				return mResults.get(position);
			}

			// Required implementation.
			@Override
			public int getCount() {
				return mResults.size();
			}

			// Required implementation.
			@Override
			public String[] getColumnNames() {
				return mFields;
			}

			// Required implementation.
			@Override
			public long getLong(int column) {
				if (column == 0) {
					// The row position serves as the _id column.
					return mPos;
				}
				throw new UnsupportedOperationException("unimplemented");
			}

			// Required implementation.
			@Override
			public String getString(int column) {
				if (column == 1) {
					return mResults.get(mPos);
				}
				throw new UnsupportedOperationException("unimplemented");
			}

			@Override
			public short getShort(int column) {
				throw new UnsupportedOperationException("unimplemented");
			}

			@Override
			public int getInt(int column) {
				throw new UnsupportedOperationException("unimplemented");
			}

			@Override
			public float getFloat(int column) {
				throw new UnsupportedOperationException("unimplemented");
			}

			@Override
			public double getDouble(int column) {
				throw new UnsupportedOperationException("unimplemented");
			}

			@Override
			public boolean isNull(int column) {
				return false;
			}
		}
	}
}
