/*
 * Collects a support message and a reply e-mail, then returns them to the opener as the
 * FEEDBACK_MESSAGE and FEEDBACK_EMAIL extras with RESULT_OK. Both fields are filled from this
 * activity's private preferences in onStart and written back in onStop, so a draft survives
 * closing the form whether it was confirmed or cancelled. Cancel finishes with RESULT_CANCELED and
 * no data.
 */
package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Активность для ввода сообщения и адреса в службу поддержки
 */
public class FeedbackActivity
    extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Button buttonOk = findViewById(R.id.feedbackButtonOk);
        // по кнопке подтверждения мы вернем в опенере результат и закроемся
        buttonOk.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // The launching intent is reused as the result, so any
                                            // extras the caller sent come back together with the
                                            // two new ones.
                                            Intent intent = getIntent();
                                            // Fields are looked up at click time, so the text read
                                            // is whatever the user has typed so far.
                                            EditText feedbackEditMessage = findViewById(R.id.feedbackEditMessage);
                                            EditText feedbackEditMail = findViewById(R.id.feedbackEditMail);
                                            intent.putExtra("FEEDBACK_MESSAGE",feedbackEditMessage.getText()
                                                .toString());
                                            intent.putExtra("FEEDBACK_EMAIL",feedbackEditMail.getText().toString());
                                            setResult(RESULT_OK,intent);
                                            finish();
                                        }
                                    }
        );
        Button buttonCancel = findViewById(R.id.feedbackButtonCancel);
        // по кнопке отмены мы просто закроемся без результата
        buttonCancel.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // finish() is still followed by onStop, which saves
                                            // the typed text, so a cancelled draft reappears on
                                            // the next opening.
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }
        );
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getPreferences gives a preferences file private to this activity; a missing key yields
        // an empty string, so the first opening shows blank fields.
        String default_message = getPreferences(MODE_PRIVATE).getString("editMessage","");
        String default_email = getPreferences(MODE_PRIVATE).getString("editMail","");
        EditText feedbackEditMessage = findViewById(R.id.feedbackEditMessage);
        EditText feedbackEditMail = findViewById(R.id.feedbackEditMail);
        // Running in onStart rather than onCreate reloads the saved draft each time the activity
        // becomes visible again.
        feedbackEditMessage.setText(default_message);
        // выделим текст целиком
        feedbackEditMessage.setSelection(0,default_message.length());
        // то же для адреса
        feedbackEditMail.setText(default_email);
        // As with the message, an empty address gives a selection from 0 to 0, which only places
        // the cursor at the start.
        feedbackEditMail.setSelection(0,default_email.length());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // сохраним сообщение и адрес
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // Keys match those read in onStart; this runs after either button calls finish(), keeping
        // the stored draft equal to the last text shown.
        EditText feedbackEditMessage = findViewById(R.id.feedbackEditMessage);
        EditText feedbackEditMail = findViewById(R.id.feedbackEditMail);
        editor.putString("editMessage",feedbackEditMessage.getText().toString());
        editor.putString("editMail",feedbackEditMail.getText().toString());
        // чтобы были в настройках для следующего использования
        editor.commit();
    }

}
