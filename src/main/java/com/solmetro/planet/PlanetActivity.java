/*
 * Shows one planet's page: the planet index from the starting intent picks an ImageInfo from
 * DataHelper's list, which gives the large image and the name, and the name also keys the text
 * colour. A PathBuilder made from the planet's name yields the page URLs that the WebView loads,
 * and the prev and next buttons step through them. PathBuilder reports changes through
 * onIndexChange, which sets each button's enabled state from hasPrev and hasNext.
 */
package com.solmetro.planet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.planet.data.DataHelper;
import com.solmetro.planet.model.ImageInfo;
import com.solmetro.planet.utils.PathBuilder;

/**
 * The page of one planet: its large image, its name in its colour and its description pages.
 */
public class PlanetActivity extends Activity implements PathBuilder.OnIndexChangeListener,
        View.OnClickListener {

    /** The planet's index in DataHelper's image list, as indexOfImage gives it. */
    public static final String EXTRA_INDEX = "index";

    private PathBuilder mPathBuilder;
    private WebView mWebView;
    private Button mPrev;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planet);
        // Runs before getInstance, which throws IllegalStateException when init has not run.
        DataHelper.init(getApplicationContext());
        DataHelper data = DataHelper.getInstance();
        // A missing extra falls back to index 0, the first list entry, which is the Sun in
        // DataHelperTest's order.
        ImageInfo info = data.getImageList().get(getIntent().getIntExtra(EXTRA_INDEX, 0));

        ((ImageView) findViewById(R.id.image)).setImageResource(info.getLargeBmpId());
        TextView name = findViewById(R.id.name);
        name.setText(info.getName());
        name.setTextColor(data.getPlanetTxtColors().get(info.getName()));

        mWebView = findViewById(R.id.web);
        mPrev = findViewById(R.id.prev);
        mNext = findViewById(R.id.next);
        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);

        mPathBuilder = new PathBuilder(info.getName());
        mPathBuilder.setOnIndexChangeListener(this);
        // Loads the first page before any click; for Earth this is earth0.html, as
        // PlanetActivityTest checks.
        mWebView.loadUrl(mPathBuilder.getCurrent());
    }

    @Override
    public void onClick(View v) {
        // Every clicked view other than mPrev counts as next.
        mWebView.loadUrl(v == mPrev ? mPathBuilder.getPrev() : mPathBuilder.getNext());
    }

    @Override
    public void onIndexChange(int index) {
        // The button states come from the builder, not from the index argument.
        mPrev.setEnabled(mPathBuilder.hasPrev());
        mNext.setEnabled(mPathBuilder.hasNext());
    }
}
