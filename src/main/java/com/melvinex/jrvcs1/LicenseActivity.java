/*
 * Start-up screen that shows a splash image for three seconds and then continues based on the
 * license state. If the license was already accepted, it goes straight to MainActivity and closes.
 * Otherwise it hides the splash, shows the license text and opens the video screen. Accept saves
 * the license through SysgptSetup and moves on to MainActivity, while Dismiss only closes. A
 * "TestUI" extra on the launching intent is passed on to MainActivity as "testUI". On tablets the
 * splash image follows the orientation.
 */
package com.melvinex.jrvcs1;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elsalia.function.SysgptSetup;

import java.util.Timer;
import java.util.TimerTask;

public class LicenseActivity extends BaseActivity {

    private ScrollView mscrv;
    private WebView mWebView;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the main thread.
     */
    private Handler mWelcomeHandler = new Handler();
    /**
     * Kept so onDestroy can cancel the splash delay.
     */
    private Timer mWelcomeTimer;
    private Button mbtnAccept;
    private Button mbtnDismiss;
    /**
     * Static, so once an intent sets it, it stays true for later launches in the same process.
     * Nothing here resets it.
     */
    private static  boolean bTestUI = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use two different layouts
        if ( isTablet ( ) )
            setContentView(R.layout.activity_tablet_license);
        else
            setContentView(R.layout.activity_phone_license);

        // Runs before the timer or the Accept button can read or save the license state.
        SysgptSetup.init(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
        mbtnAccept = (Button)findViewById(R.id.btnAccept);
        mbtnAccept.setTypeface(typeface);
        mbtnAccept.setOnClickListener(new Button.OnClickListener(){
            @ Override
            public void onClick(View view) {
                // Save the License setting and change to MainActivity
                SysgptSetup.SaveLicense();
                Intent it = new Intent();
                it.setClass(LicenseActivity.this, MainActivity.class);
                LicenseActivity.this.startActivity(it);
                LicenseActivity.this.finish();

                // Disables the button so a second tap before the activity closes does not start
                // another MainActivity.
                view.setEnabled(false);
            }
        });
        mbtnDismiss = (Button)findViewById(R.id.btnDismiss);
        mbtnDismiss.setTypeface(typeface);
        mbtnDismiss.setOnClickListener(new Button.OnClickListener(){
            @ Override
            public void onClick(View view) {
                LicenseActivity.this.finish();
            }
        });
        mscrv = (ScrollView)findViewById(R.id.scrollView1);
        // The license text stays hidden during the splash and is only shown when the license has
        // not been accepted yet.
        mscrv.setVisibility(View.GONE);

        Intent i = this.getIntent();
        if (i != null){
            // Only the presence of the extra matters, not its value.
            String s = i.getStringExtra("TestUI");
            if (s != null)
                bTestUI = true;
        }

        showWelcomeImage();

        mWebView = (WebView)findViewById(R.id.webviewLicense);

        mWebView.setBackgroundColor(0x00000000);
        mWebView.loadUrl("file:///android_asset/license.htm");
    }

    private void showWelcomeImage() {
        final RelativeLayout rlSplash = (RelativeLayout) findViewById(R.id.rlWelcome);
        // Use the landscape splash image on tablets held in landscape
        if (isTablet()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Wider than tall means landscape, which switches to the landscape splash image.
            if (metrics.widthPixels > metrics.heightPixels) {
                ImageView ivWelcome = (ImageView)findViewById(R.id.ivWelcome);
                ivWelcome.setImageResource(R.drawable.startup_land);
            }
        }

        if (true) {
            // A daemon timer thread, so it does not keep the process alive. The 3000 ms task only
            // posts work to the main handler, because views can only be changed on the main
            // thread.
            final Timer t = mWelcomeTimer = new Timer(true);
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Post the code to thread main
                    mWelcomeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decides between skipping straight to MainActivity and showing
                                // the license.
                                if (SysgptSetup.getLicenseState()) {
                                    Intent it = new Intent();
                                    it.setClass(LicenseActivity.this, MainActivity.class);
                                    if ( bTestUI ) {
                                        it.putExtra("testUI", "true");
                                    }
                                    LicenseActivity.this.startActivity(it);
                                    LicenseActivity.this.finish();
                                } else {
                                    // Swaps the splash for the license text, then opens the video
                                    // screen on top of it.
                                    rlSplash.setVisibility(View.GONE);
                                    mscrv.setVisibility(View.VISIBLE);

                                    // Show the video
                                    Intent it = new Intent();
                                    it.setClass(	LicenseActivity.this	, VideoAcitivty.class	);
                                    LicenseActivity.this.startActivity	(	it	);
                                }
                                // Terminate the thread
                                t.cancel();
                                System.gc();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }, 3000);// 3000 mSec delay
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the splash ends the timer, so no screen starts after the user left.
        mWelcomeTimer.cancel();
        // The timer may already have posted its runnable, so clearing the handler queue stops it
        // from starting a screen after this one is gone.
        mWelcomeHandler.removeCallbacksAndMessages(null);
    }

    @ Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only tablets rotate, since phones are locked to portrait, so only they need the splash
        // image updated here.
        if (isTablet()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (metrics.widthPixels > metrics.heightPixels) {
                ImageView ivWelcome = (ImageView)findViewById(R.id.ivWelcome);
                ivWelcome.setImageResource(R.drawable.startup_land);
            } else {
                ImageView ivWelcome = (ImageView)findViewById(R.id.ivWelcome);
                ivWelcome.setImageResource(R.drawable.startup);
            }
        }
    }
}
