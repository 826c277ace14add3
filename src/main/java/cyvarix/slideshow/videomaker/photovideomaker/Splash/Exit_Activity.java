/*
 * Two buttons end this screen: Yes sets RESULT_OK and then finishes, while No finishes without
 * setting a result, so the caller receives the default RESULT_CANCELED.
 */
package cyvarix.slideshow.videomaker.photovideomaker.Splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cyvarix.slideshow.videomaker.photovideomaker.R;

/**
 * Asks whether to leave the app. Confirming returns RESULT_OK, which closes the home screen.
 */
public class Exit_Activity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result has to be set before finish() so that it is delivered to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
