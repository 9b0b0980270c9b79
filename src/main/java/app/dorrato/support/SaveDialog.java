package app.dorrato.support;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrimex.dorrato.ActivityMain;
import com.velrimex.dorrato.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class SaveDialog extends Dialog {

    int formatIndex;
    Message resultMessage;
    Spinner formatSpinner;
    EditText nameField;
    private ArrayList<String> formats;
    private String baseName;
    private int previousFormatIndex;
    Context context;

    public SaveDialog(Context ctx, Resources res, Message msg) {
        super(ctx);
        context = ctx;
        setContentView(2131492927);
        setTitle(res.getString(2131820725));
        formats = new ArrayList<>();
        formats.add(res.getString(2131821059));
        formats.add(res.getString(2131821058));
        formats.add(res.getString(2131821060));
        formats.add(res.getString(2131821061));
        ArrayList<String> ext_formats = new ArrayList<>();
        ext_formats.add("wav");
        ext_formats.add("mp3 320kbps");
        ext_formats.add("mp3 256kbps");
        ext_formats.add("mp3 192kbps");
        ext_formats.add("mp3 160kbps");
        ext_formats.add("mp3 128kbps");
        formatIndex = 1;
        nameField = findViewById(R.id.save_name_field);
        baseName = "audio";
        /* Ustawienie adaptera dla formatSpinner */
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                ctx, android.R.layout.simple_spinner_item, formats);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> spinnerExtAdapter = new ArrayAdapter<>(
                ctx, android.R.layout.simple_spinner_item, ext_formats);
        spinnerExtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner = findViewById(R.id.save_format_spinner);
        formatSpinner.setAdapter(spinnerAdapter);
        formatSpinner.setSelection(0);
        previousFormatIndex = 0;
        Spinner formatExtSpinner = findViewById(R.id.save_format_ext_spinner);
        formatExtSpinner.setAdapter(spinnerExtAdapter);
        formatExtSpinner.setSelection(1);
        updateFileName(false);
        formatSpinner.setOnItemSelectedListener(new NameRefreshListener(this));
        formatExtSpinner.setOnItemSelectedListener(new FormatSelectedListener(this)
        );
        /* Przypisanie onClick dla przyciskow Save i Cancel */
        Button saveButton;
        saveButton = findViewById(R.id.save_save_button);
        saveButton.setOnClickListener(new SaveClickListener(this));
        Button cancelButton;
        cancelButton = findViewById(R.id.save_cancel_button);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        resultMessage = msg;
        /* Ustawiamy tekst informacyjny o katalogu */
        TextView directory = findViewById(R.id.save_dir_label);
        directory.setText(ActivityMain.getMusicDirectory());
    }

    final void updateFileName(boolean check) {
        if (check) {
            /* Jesli rozne nazwy to nawet nie probuj nic zmieniac */
            Editable text = nameField.getText();
            if (!(baseName + " " + formats.get(previousFormatIndex)).contentEquals(text)) {
                return;
            }
        }
        int selection = formatSpinner.getSelectedItemPosition();
        String format = formats.get(selection);
        String timeFrom1970 = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm", Locale.getDefault());
        timeFrom1970 = sdf.format(new Date());
        final long time = System.currentTimeMillis() / (60 * 1000);
        nameField.setText(baseName + timeFrom1970);
        previousFormatIndex = formatSpinner.getSelectedItemPosition();
    }
}
