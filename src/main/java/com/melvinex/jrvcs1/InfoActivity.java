/*
 * Info screen showing a bundled HTML page, the app version, and buttons for a support web page and
 * the video screen. onCreate scales the layout, wires the menu buttons, sets up the WebView so
 * that only asset pages load inside it, then fills in the text and fonts. Each menu button records
 * where the caller should go next in GlobalParams.flagBackPage or MainActivity.sbPowerOff, then
 * finishes. Pausing while the screen is off starts the passcode lock. The back key steps through
 * the WebView history before leaving.
 */
package com.melvinex.jrvcs1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalix.Utility.ViewAdjuster;

public class InfoActivity extends BaseActivity {

    /**
     * Kept as a field so onKeyDown can check and use its back history.
     */
    WebView mWebView;

    @ SuppressWarnings ( "deprecation" )
    @ Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        // The layout must be set before resetViewChild and initialMenu, since both look up views
        // by ID.
        if ( isTablet ( ) )
            setContentView  ( R.layout.activity_info );
        else
            setContentView  ( R.layout.activity_info_phone );
        resetViewChild ( );
        initialMenu ( );
        
        final WebViewClient webViewClient = new WebViewClient ( ) {
            @ Override
            public boolean shouldOverrideUrlLoading ( WebView view1, String url ) {
                // Links under the bundled asset folder stay in the WebView. Returning false lets
                // it load them.
                if ( url.contains ( "file:///android_asset/" ) ) {
                    return false;
                }
                else {
                    // Any other URL is handed to an external viewer through ACTION_VIEW.
                    Intent intent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) );
                    startActivity ( intent);
                }
                // Returning true stops the WebView from loading the external URL itself.
                return true;
            }

            @ Override
            public void onLoadResource ( WebView view1, String url ) {
            }
        };

        mWebView = (WebView)findViewById( R.id.webviewInfo );
        mWebView.setWebViewClient ( webViewClient );
        // A fully transparent background lets the layout behind show through the page.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.loadUrl ( "file:///android_asset/dcinfo.htm" );

        // show app version info
        TextView lbVersionInfo = (TextView)findViewById(R.id.txtAppInfo);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        lbVersionInfo.setText("App Version Info:" + info.versionName);

        AssetManager am = getAssets();
        String fontPath = "fonts/Bariol.ttf";
        Typeface	typeface = Typeface.createFromAsset(am, fontPath);
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        lbVersionInfo.setTypeface(typeface);
        txtTitle.setTypeface(typeface);

        Button btnSupport = (Button) findViewById(R.id.btnSupport);
        btnSupport.setTypeface(typeface);
        // Opens a fixed web address in the default browser.
        btnSupport.setOnClickListener(new Button.OnClickListener(){
            @ Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/accessories"));
                startActivity(browserIntent);
            }
        });
        Button btnVideo = (Button) findViewById(R.id.btnVideo);
        btnVideo.setTypeface(typeface);
        btnVideo.setOnClickListener(new Button.OnClickListener() {

            @ Override
            public void onClick(View view) {

                Intent it = new Intent();
                // Opens the video screen on top of this one without finishing it.
                it.setClass(InfoActivity.this, VideoAcitivty.class);
                InfoActivity.this.startActivity(it);
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PowerManager pw = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // The check only passes when the pause came from the screen turning off, not from
        // switching screens.
        if (false == pw.isScreenOn())
        {
            // runPasscoodeProcess clears isLockStatus, so it is set back to true afterwards to
            // mark the app as locked.
            runPasscoodeProcess();
            GlobalParams.isLockStatus = true;
        }
    }

    /**
     * Wires the menu buttons. Each one finishes this screen, and some first leave a signal in
     * shared static state for the screen underneath.
     */
    private void initialMenu()
    {
        ImageButton btnSetting = (ImageButton)findViewById ( R.id.btnSetting );
        btnSetting.setOnClickListener ( new ImageButton.OnClickListener ( )
        {
            public void onClick( View view ) 
            {
                Intent it = new Intent( );
                it.setClass( InfoActivity.this, SetupActivity.class );
                InfoActivity.this.startActivity( it );
                // Opens the setup screen and removes this one, so back from setup does not return
                // here.
                InfoActivity.this.finish( );
            }
        } );
        
        ImageButton btnHome = (ImageButton)findViewById ( R.id.btnHome );
        btnHome.setOnClickListener ( new ImageButton.OnClickListener ( )
        {
            public void onClick( View view ) 
            {
                // Tells the caller to show its home page when this screen closes.
                GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_HOME;
                InfoActivity.this.finish( );
            }
        } );
        
        ImageButton btnPower = (ImageButton)findViewById ( R.id.btnPower );
        btnPower.setOnClickListener ( new ImageButton.OnClickListener ( )
       
        {
            public void onClick( View view ) 
            {
                InfoActivity.this.finish( );
                // The power-off flag is only set when a starting MainActivity has been recorded.
                if( null!=GlobalParams.StartContext)
                    MainActivity.sbPowerOff = true;
            }
        } );
        // Show the Control button on phones
        if ( !isTablet ( ) ) {
            // btnControl is only wired on phones, so only the phone layout needs this ID.
            ImageButton btnControl = (ImageButton)findViewById ( R.id.btnControl );
            btnControl.setOnClickListener ( new ImageButton.OnClickListener ( ) {
                @ Override
                public void onClick ( View view ) {
                    // Tells the caller to show its control page instead of home.
                    GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_CONFIG;
                    InfoActivity.this.finish  ( );
                }
            } );
        }
    }
    
    /**
     * Stores the current display size in GlobalParams and scales rlMain from a fixed design size
     * to that size.
     */
    private void resetViewChild ( ) {
        Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay ( );

        GlobalParams.SCREEN_WIDTH = display.getWidth ( );
        GlobalParams.SCREEN_HEIGHT = display.getHeight ( );

        DisplayMetrics metrics = new DisplayMetrics ( );

        display.getMetrics ( metrics );

        double screenInchesD = 0.0;
        int screenInchesI = 0;
        // Diagonal in inches, using the measured xdpi and ydpi rather than the density bucket used
        // by BaseActivity.
        screenInchesD = Math.sqrt ( Math.pow ( metrics.widthPixels / metrics.xdpi, 2 ) + Math.pow ( metrics.heightPixels / metrics.ydpi, 2 ));
        screenInchesI = (int)Math.round ( screenInchesD * 10 );
        
        // Scale the layout from its design size to the screen
        RelativeLayout rlMain = (RelativeLayout)findViewById( R.id.rlMain );
        // Tablets pick a design size that matches the orientation, so the layout's own proportions
        // are kept.
        if ( isTablet ( ) ) {
            if(getResources ( ).getConfiguration ( ).orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // Landscape tablet design size, 2048 wide by 1536 high. The portrait branch swaps
                // the two.
                ViewAdjuster adjuster1 = new ViewAdjuster ( 2048, 1536, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true );
                adjuster1.resetViewChild ( this, rlMain );
            }
            else {
                ViewAdjuster adjuster1 = new ViewAdjuster ( 1536, 2048, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true );
                adjuster1.resetViewChild ( this, rlMain );
            }
        }
        else {
            // Phones always use a 640x960 portrait design size, since BaseActivity locks phones to
            // portrait.
            ViewAdjuster adjuster = new ViewAdjuster ( 640, 960, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true );
            adjuster.resetViewChild ( this, rlMain );
        }
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back first goes to the previous page in the WebView. Only when there is no page history
        // does the normal back handling close the activity.
        if( ( keyCode == KeyEvent.KEYCODE_BACK ) && mWebView.canGoBack ( ) ) {
            mWebView.goBack  ( );
            return true;      
        }
        return super.onKeyDown ( keyCode, event );      
    }
}
