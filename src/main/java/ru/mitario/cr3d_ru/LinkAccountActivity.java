/*
 * Shows one labelled input field in one of two modes chosen by the LINK_ACCOUNT_TYPE_CONFIRM
 * extra: false, which is also the default when the extra is absent, asks for an e-mail, and true
 * asks for a confirmation code. The title, description, label and prefilled text all switch on
 * that flag. Confirming returns the field's text as LINK_ACCOUNT_DATA with RESULT_OK.
 */
package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Стандартная форма с надписью и полем ввода
 */
public class LinkAccountActivity
    extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean confirm = intent.getBooleanExtra("LINK_ACCOUNT_TYPE_CONFIRM",false);
        setContentView(R.layout.activity_link_account);
        setTitle(confirm ? R.string.link_account_label_code : R.string.link_account_label_email);
        TextView labelDesc = findViewById(R.id.linkAccountLabelDesc);
        labelDesc.setText(getString(confirm ? R.string.link_account_label_desc_code : R.string.link_account_label_desc_email));
        TextView labelView = findViewById(R.id.linkAccountLabel);
        labelView.setText(getString(confirm ? R.string.link_account_label_code : R.string.link_account_label_email));
        EditText linkAccountEdit = findViewById(R.id.linkAccountEdit);
        String editValue = getString(confirm ? R.string.link_account_edit_code : R.string.link_account_edit_email);
        linkAccountEdit.setText(editValue);
        // The prefilled resource text is fully selected, so the first typed character replaces it.
        linkAccountEdit.setSelection(0,editValue.length());
        Button buttonOk = findViewById(R.id.linkAccountButtonOk);
        // по кнопке подтверждения мы вернем в опенере результат и закроемся
        buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    EditText linkAccountEdit = findViewById(R.id.linkAccountEdit);
                    // Reusing the launching intent keeps LINK_ACCOUNT_TYPE_CONFIRM in the result,
                    // so the caller can tell which mode produced the data.
                    Intent intent = getIntent();
                    intent.putExtra("LINK_ACCOUNT_DATA",linkAccountEdit.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        );
    }

}
