/*
 * Shows a result text received in the Intent extra named result. If that text parses as a JSON
 * object with a result string, that string is shown instead. The next button closes the screen.
 */
package com.g4b.g4bidssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.g4b.g4bidssdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the result the liveness screen gave when the check did not pass. */
public class ResultActivity extends Activity {

    public static void startActivity(Activity activity, String resultJson) {
        Intent intent = new Intent(activity, ResultActivity.class);
        intent.putExtra("result", resultJson);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        String text = getIntent().getStringExtra("result");
        try {
            // Text that is not JSON, or JSON without a result string, throws into the catch and is
            // shown unchanged.
            text = new JSONObject(text).getString("result");
        } catch (JSONException | NullPointerException e) {
            // not JSON: show it as it came
        }
        ((TextView) findViewById(R.id.result_text_result)).setText(text);
        findViewById(R.id.result_next).setOnClickListener(v -> finish());
    }
}
