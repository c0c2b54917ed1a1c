/*
 * Shows one text box with OK and cancel buttons. The caller gets the text exactly as typed,
 * untrimmed and possibly empty.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valsavik.steven.houseinspector.R;

/**
 * Text entry for ActivityAddWord: OK answers RESULT_OK with the typed text as extra "content";
 * cancel answers nothing.
 */
public class ActivityInWord extends Activity implements View.OnClickListener
{
    private EditText etContent;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_word);
        etContent = findViewById(R.id.et_activity_in_word);
        findViewById(R.id.tv_activity_in_word_ok).setOnClickListener(this);
        findViewById(R.id.tv_activity_in_word_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Any other click (the cancel button) skips setResult, so the caller sees RESULT_CANCELED
        // with null data.
        if(view.getId() == R.id.tv_activity_in_word_ok)
        {
            Intent intent = new Intent();
            intent.putExtra("content", etContent.getText().toString());
            setResult(RESULT_OK, intent);
        }
        // Runs after setResult, so the OK result is the one delivered when the screen closes.
        finish();
    }
}
