// Stand-in for com.quinny898.library.persistentsearch.SearchBox (PersistentSearch by Quinny898,
// not served: it was only ever a Sonatype snapshot). A plain search bar: a menu button, a text
// field and a voice button in a row, and below them, while the field has focus, the searchables
// whose title starts with the typed text (up to five). The keyboard's search/enter action
// searches the typed text, a tap on a suggestion reports it, the voice button asks for speech
// input (request code 1234) once enableVoiceRecognition was called. Listener names follow the
// version the app was built with.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchBox extends LinearLayout {

    public static final int VOICE_RECOGNITION_CODE = 1234;

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final EditText search;
    private final LinearLayout results;
    private final ArrayList<SearchResult> searchables = new ArrayList<SearchResult>();
    private MenuListener menuListener;
    private SearchListener listener;
    private Activity voiceActivity;
    private boolean searchWithoutSuggestions = true;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        // A plain Button with a text glyph, where the library shows an animated menu icon.
        Button menu = new Button(context);
        menu.setText("\u2261");
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        bar.addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        search = new EditText(context);
        search.setSingleLine(true);
        search.setHint("Search");
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Button mic = new Button(context);
        mic.setText("Voice");
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
        bar.addView(mic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        results.setVisibility(GONE);
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                results.setVisibility(hasFocus ? VISIBLE : GONE);
                if (listener != null) {
                    if (hasFocus) {
                        listener.onSearchOpened();
                    } else {
                        listener.onSearchClosed();
                    }
                }
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(getSearchText());
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResults();
                if (listener != null) {
                    listener.onSearchTermChanged(s.toString());
                }
            }
        });
    }

    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
    }

    public void clearSearchable() {
        searchables.clear();
        updateResults();
    }

    public void addSearchable(SearchResult searchable) {
        if (!searchables.contains(searchable)) {
            searchables.add(searchable);
        }
        updateResults();
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setSearchWithoutSuggestions(boolean state) {
        searchWithoutSuggestions = state;
    }

    /** Puts the voice input into the box and searches it. */
    public void populateEditText(String text) {
        search.setText(text);
        search(text);
    }

    public String getSearchText() {
        return search.getText().toString();
    }

    private void startVoiceRecognition() {
        if (voiceActivity != null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        }
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text) || (!searchWithoutSuggestions && results.getChildCount() == 0)) {
            return;
        }
        if (listener != null) {
            listener.onSearch(text);
        }
    }

    private void updateResults() {
        results.removeAllViews();
        String typed = getSearchText().toLowerCase();
        for (final SearchResult result : searchables) {
            if (results.getChildCount() >= 5) {
                break;
            }
            if (result.title.toLowerCase().startsWith(typed)) {
                TextView row = new TextView(getContext());
                row.setText(result.title);
                row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search.setText(result.title);
                        if (listener != null) {
                            listener.onResultClick(result);
                        }
                    }
                });
                results.addView(row);
            }
        }
    }
}
