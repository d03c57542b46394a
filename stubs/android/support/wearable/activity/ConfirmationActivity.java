/*
 * Stand-in for the wearable support library's ConfirmationActivity: it shows, for a moment, that
 * an action went through ("animation_type" 1) or was sent to the phone (2), then closes.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(48);
        // Every type but 2 shows the tick here, so the library's failure animation has no
        // counterpart.
        text.setText(getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION) == OPEN_ON_PHONE_ANIMATION ? "\u260E" : "\u2713");
        setContentView(text);
        text.postDelayed(this::finish, 1000);
    }
}
