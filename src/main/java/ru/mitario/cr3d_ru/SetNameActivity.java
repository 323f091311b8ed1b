package ru.mitario.cr3d_ru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Форма ввода имени игрока
 */
public class SetNameActivity
    extends Activity
{
    /**
     * The caller gets RESULT_OK with the start intent plus SET_NAME_NICKNAME, or RESULT_CANCELED
     * with no data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_name);
        setTitle(R.string.set_name_title);
        // The engine asks again with the error flag set when it refused the name it was given.
        View labelError = findViewById(R.id.setNameLabelError);
        // A missing extra counts as false, so the label stays hidden on the first request.
        boolean isError = getIntent().getBooleanExtra("FILLING_NICKNAME_ERROR", false);
        labelError.setVisibility(isError ? View.VISIBLE : View.GONE);
        // The field starts with a prefilled name, fully selected so typing replaces it.
        EditText editName = findViewById(R.id.setNameEditName);
        String editValue = getString(R.string.set_name_edit_name);
        editName.setText(editValue);
        editName.setSelection(0, editValue.length());
        Button buttonOk = findViewById(R.id.setNameButtonOk);
        // по кнопке подтверждения мы вернем в опенере имя и закроемся
        buttonOk.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // The text is read when the button is pressed, so the
                                            // result holds what the field contains at that moment.
                                            EditText editName = findViewById(R.id.setNameEditName);
                                            // The reply reuses the intent that started this
                                            // screen, so its extras, such as
                                            // FILLING_NICKNAME_ERROR, go back along with the name.
                                            Intent intent = getIntent();
                                            intent.putExtra("SET_NAME_NICKNAME", editName.getText().toString());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
        );
        Button buttonCancel = findViewById(R.id.setNameButtonCancel);
        // по кнопке отмены мы просто закроемся без результата
        buttonCancel.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            // No data intent is set, so the caller's
                                            // onActivityResult receives null data.
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }
        );
    }
}
