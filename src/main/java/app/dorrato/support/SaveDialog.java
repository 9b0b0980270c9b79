/*
 * Save dialog that lets the user pick a recording type, an output format and a file name, then
 * hands the choice to SaveClickListener. Its package-private fields are shared with the listeners:
 * FormatSelectedListener writes formatIndex, NameRefreshListener calls updateFileName, and
 * SaveClickListener reads nameField, typeSpinner, formatIndex and resultMessage. The format list
 * is fixed at wav plus five mp3 bitrates, and the format spinner starts on the first mp3 entry to
 * match formatIndex 1.
 */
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
    Spinner typeSpinner;
    EditText nameField;
    private ArrayList<String> types;
    private String baseName;
    private int previousTypeIndex;
    Context context;

    public SaveDialog(Context ctx, Resources res, Message msg) {
        super(ctx);
        context = ctx;
        setContentView(2131492927);
        setTitle(res.getString(2131820725));
        types = new ArrayList<>();
        types.add(res.getString(2131821059));
        types.add(res.getString(2131821058));
        types.add(res.getString(2131821060));
        types.add(res.getString(2131821061));
        ArrayList<String> formats = new ArrayList<>();
        formats.add("wav");
        formats.add("mp3 320kbps");
        formats.add("mp3 256kbps");
        formats.add("mp3 192kbps");
        formats.add("mp3 160kbps");
        formats.add("mp3 128kbps");
        // Must agree with formatSpinner.setSelection(1) below, since formatIndex changes only when
        // the spinner reports a selection.
        formatIndex = 1;
        nameField = findViewById(R.id.save_name_field);
        baseName = "audio";
        /* Adapters of the type and format spinners */
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                ctx, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(
                ctx, android.R.layout.simple_spinner_item, formats);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.save_format_spinner);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(0);
        // Tracks the type behind the current suggested name, so updateFileName can tell whether
        // the user has edited it.
        previousTypeIndex = 0;
        Spinner formatSpinner = findViewById(R.id.save_format_ext_spinner);
        formatSpinner.setAdapter(formatAdapter);
        formatSpinner.setSelection(1);
        // Runs with check false before any listener is attached, so the field always starts with a
        // generated name.
        updateFileName(false);
        typeSpinner.setOnItemSelectedListener(new NameRefreshListener(this));
        formatSpinner.setOnItemSelectedListener(new FormatSelectedListener(this)
        );
        /* onClick of the Save and Cancel buttons */
        Button saveButton;
        saveButton = findViewById(R.id.save_save_button);
        saveButton.setOnClickListener(new SaveClickListener(this));
        Button cancelButton;
        cancelButton = findViewById(R.id.save_cancel_button);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        // Stored last; SaveClickListener reads it only on a click, after construction has
        // finished.
        resultMessage = msg;
        /* The label that names the folder */
        TextView directory = findViewById(R.id.save_dir_label);
        directory.setText(ActivityMain.getMusicDirectory());
    }

    /**
     * With check true the field is rewritten only when it still equals baseName, a space and the
     * previously selected type name; any other text is treated as user input and kept.
     */
    final void updateFileName(boolean check) {
        if (check) {
            /* A name the user changed is left alone */
            Editable text = nameField.getText();
            if (!(baseName + " " + types.get(previousTypeIndex)).contentEquals(text)) {
                return;
            }
        }
        int selection = typeSpinner.getSelectedItemPosition();
        String type = types.get(selection);
        // The stamp is eight digits of month, day, hour and minute, so the name is audio followed
        // by those digits and repeats within the same minute.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm", Locale.getDefault());
        String dateStamp = sdf.format(new Date());
        nameField.setText(baseName + dateStamp);
        previousTypeIndex = typeSpinner.getSelectedItemPosition();
    }
}
