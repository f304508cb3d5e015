/*
 * Lets the user pick a font from a list and returns the choice to the caller. The initial
 * selection comes from an intent extra and is passed to FontAdapter. The adapter's callback
 * overwrites selectedFont whenever a font is picked. Confirm puts selectedFont into a result
 * intent with RESULT_OK. Cancel and back set no result. All three leave through onBackOrAd.
 */
package co.caldeto.dialer.activity;

import adapter.FontAdapter;
import callback.ValueCallback;
import strings.StringDecoder;
import res.IdRes;
import res.LayoutRes;
import settings.AppSettings;
import util.FontStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FontActivity extends BaseActivity {

    String selectedFont;
    
    View confirmButton, cancelButton;
    RecyclerView fontList;
    
    @Override
    void initViews() {
    	confirmButton = findViewById(IdRes.confirmButton);
    	cancelButton = findViewById(IdRes.cancelButton);
    	fontList = findViewById(IdRes.fontList);
    	// adContainer is not declared here; it is an inherited field bound to this layout before
    	// refreshAds runs.
    	adContainer = findViewById(IdRes.adContainer);
    }
    
    @Override
    public void onBackPressed() {
        onBackOrAd();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityFont);
        initViews();
        // May be null when the caller sends no extra; the adapter then starts with no font
        // selected.
        selectedFont = getIntent().getStringExtra(StringDecoder.decode(-4145862045113857264L));
        fontList.setLayoutManager(new LinearLayoutManager(this));
        FontAdapter fontAdapter = new FontAdapter(FontStore.getFonts(), new ValueCallback<String>() {
            @Override
            public void onValue(String font) {
                selectedFont = font;
            }
        }, selectedFont, AppSettings.getThemeMode(), this);
        fontList.setAdapter(fontAdapter);
        refreshAds();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(-4145863230524830960L), selectedFont);
                setResult(RESULT_OK, intent);
                // The result is set before onBackOrAd so it is in place whenever the activity
                // finishes.
                onBackOrAd();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                onBackOrAd();
            }
        });
    }
}
