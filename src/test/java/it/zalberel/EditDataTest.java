/*
 * Covers the editor for the bed, patient and department header. The editor opens filled from the
 * first load, rejects saves that leave a mandatory field empty, trims what it stores and hands the
 * values back to MainActivity. A later load must not overwrite the stored header, and leaving by
 * Up or Back must discard what was typed.
 */
package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.CustomInformation;
import it.zalberel.ui.custominfo.CustomInformationActivity;
import it.zalberel.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The header editor opened from the main menu. */
public class EditDataTest extends AppTest {

    @Test
    public void saveChecksMandatoryFieldsThenShowsAndStoresTrimmedValues() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_edit_data);
        CustomInformationActivity editor = next(main, CustomInformationActivity.class);
        assertEquals("Bed 12", text(editor.getWindow().getDecorView(), R.id.bedNameTextView));
        assertEquals("Cardiology", text(editor.getWindow().getDecorView(), R.id.departmentTextView));

        // A value made only of spaces counts as missing.
        type(editor, R.id.bedNameTextView, "  ");
        save(editor);
        assertEquals("Bed name is mandatory", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.bedNameTextView, " Bed 3 ");
        // The bed name is valid now, so the department toast shows that the next field is checked.
        type(editor, R.id.departmentTextView, "");
        save(editor);
        assertEquals("Department is mandatory", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.departmentTextView, "Neurology ");
        // The leading space is trimmed both in what MainActivity shows and in what is stored.
        type(editor, R.id.patientNameTextView, " Anna Bianchi");
        save(editor);
        returnTo(main, editor);

        View header = main.getWindow().getDecorView();
        assertEquals("Bed 3", text(header, R.id.bedNameTextView));
        assertEquals("Anna Bianchi", text(header, R.id.patientNameTextView));
        assertEquals("Neurology", text(header, R.id.departmentTextView));
        // Bed id was not edited, so it keeps the value from the load.
        assertEquals("B-012", text(header, R.id.bedIdTextView));
        CustomInformation stored = AlarmGeneratorApplication.Db.getCustomInformation(1);
        assertEquals("Bed 3", stored.getBedname());
        assertEquals("Anna Bianchi", stored.getPatientname());

        // A reload from a server with other rows and header keeps the stored values.
        refreshFrom(main, "{\"bedname\":\"Bed 7\",\"departmentname\":\"Surgery\",\"items\":[]}", 0);
        // refreshFrom waited for 0 rows, so the new response has been applied, yet the header
        // still shows the saved edit.
        assertEquals("Bed 3", text(header, R.id.bedNameTextView));
        assertEquals("Neurology", text(header, R.id.departmentTextView));
    }

    @Test
    public void upAndBackDiscardTheEdits() {
        MainActivity main = startMain();
        // Pass 0 leaves by Back and pass 1 by the Up item; both must drop the typed "Changed".
        for (int up = 0; up < 2; up++) {
            shadowOf(main).clickMenuItem(R.id.menu_edit_data);
            CustomInformationActivity editor = next(main, CustomInformationActivity.class);
            type(editor, R.id.bedNameTextView, "Changed");
            if (up == 1) {
                shadowOf(editor).clickMenuItem(android.R.id.home);
            } else {
                editor.onBackPressed();
            }
            returnTo(main, editor);

            assertEquals("Bed 12", text(main.getWindow().getDecorView(), R.id.bedNameTextView));
            // The stored value is unchanged as well, so nothing was saved on the way out.
            assertEquals("Bed 12", AlarmGeneratorApplication.Db.getCustomInformation(1).getBedname());
        }
    }

    private static void save(CustomInformationActivity editor) {
        editor.findViewById(R.id.btnSaveCustomInformation).performClick();
    }
}
