/*
 * Shows a single centred, padded message saying the app is unavailable. The message fills the
 * screen and there are no other controls. The base context is wrapped by LocalizationHelper before
 * it is attached, so resources such as the message string resolve through that wrapped context.
 */
package ui.block_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.betfair.R;

import util.ComponentOpener;
import util.LocalizationHelper;
import util.Utils;

/**
 * Screen shown instead of the game when the app is not available in the user's country.
 */
public class BlockAppActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BlockAppActivity.class);
        ComponentOpener.start(context, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocalizationHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setText(R.string.app_not_available);
        message.setGravity(Gravity.CENTER);
        // Utils.dp16 gives one pixel amount for this context, and that amount is used on all four
        // sides.
        int padding = Utils.dp16(this);
        message.setPadding(padding, padding, padding, padding);
        setContentView(message, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
