/*
 * Shows a form for one Connection and hands it to AlarmGeneratorApplication.Db on save. The
 * launching intent supplies the connection and an action: "edit" leads to updateConnection, and
 * any other action leads to insertConnection. On save the form is validated and rebuilt into a
 * Connection. That Connection is then passed on and returned to the caller with result code 200
 * before the screen closes. Leaving through back or up closes the screen with no result.
 */
package it.zalberel.ui.connections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;

public class ConnectionActivity extends AppCompatActivity {

    private boolean mIsEdit;
    private Activity mActivity;
    private Menu mOptionsMenu;
    private View mProgressOverlay;
    private Connection mConnection;
    private Button mSaveButton;
    private TextView mId_textview;
    private TextView mDescription_textview;
    private TextView mHost_textview;
    private TextView mPort_textview;
    private CheckBox mActive_checkbox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        // initView must run before retrieveIntentData, which writes the connection's values into
        // the views that initView looks up.
        initView();
        retrieveIntentData();
        registerAndManageObservers();
        registerEvents();
    }

    private void registerEvents() {
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidFields()) {
                    // The ID comes from the id field filled in retrieveIntentData, e.g. -1 for a
                    // connection opened as new. isValidFields only checks that the port is
                    // non-empty, so its trimmed text must be an integer for parseInt to succeed.
                    Connection connection =
                            new Connection(
                                    Integer.parseInt(mId_textview.getText().toString()),
                                    mDescription_textview.getText().toString().trim(),
                                    mHost_textview.getText().toString().trim(),
                                    Integer.parseInt(mPort_textview.getText().toString().trim()),
                                    mActive_checkbox.isChecked() ? 1 : 0
                            );
                    if (mIsEdit) {
                        AlarmGeneratorApplication.Db.updateConnection(connection);
                    } else {
                        // When getActiveConnection returns null, the new connection is inserted
                        // with active set to 1 even if the box was unchecked.
                        if (AlarmGeneratorApplication.Db.getActiveConnection()==null) {
                            connection.setActive(1);
                        }
                        AlarmGeneratorApplication.Db.insertConnection(connection);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("connection", connection);
                    // 200 is the code ConnectionListActivity checks before reloading its list.
                    setResult(200, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Checks description, host and port in that order and stops at the first empty one, so only
     * one toast appears per tap. Lengths are taken before trimming: a description of two spaces
     * has length 2 and passes, then is saved as an empty string after trim.
     */
    private boolean isValidFields() {
        boolean valid = true;
        if (mDescription_textview.getText().toString().length() == 0) {
            Toast.makeText(getApplication().getApplicationContext(), getString(R.string.description_msg_mandatory), Toast.LENGTH_SHORT).show();
            valid = false;
        } else
        if (mHost_textview.getText().toString().length() == 0) {
            Toast.makeText(getApplication().getApplicationContext(), getString(R.string.host_msg_mandatory), Toast.LENGTH_SHORT).show();
            valid = false;
        } else
        if (mPort_textview.getText().toString().length() == 0) {
            Toast.makeText(getApplication().getApplicationContext(), getString(R.string.port_msg_mandatory), Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    private void retrieveIntentData() {
        Intent intent = this.getIntent();
        // Precondition: the intent carries an action and a connection extra, as both launches in
        // ConnectionListActivity do; otherwise equals or getID would be called on null.
        mIsEdit = intent.getAction().equals("edit");
        mConnection = intent.getParcelableExtra("connection");

        mId_textview.setText(String.valueOf(mConnection.getID()));
        mDescription_textview.setText(mConnection.getDescription());
        mHost_textview.setText(mConnection.getHost());
        // The active flag is an int where 1 means checked, matching the 1 or 0 written on save.
        mActive_checkbox.setChecked(mConnection.getActive() == 1);
        mPort_textview.setText(String.valueOf(mConnection.getPort()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TODO There's no saved data in case of destroy (ie Rotate the phone)
    }

    private void initView() {
        mActivity = this;
        mProgressOverlay = findViewById(R.id.progress_overlay);
        mId_textview = findViewById(R.id.idTextView);
        mDescription_textview = findViewById(R.id.descriptionTextView);
        mHost_textview = findViewById(R.id.hostTextView);
        mPort_textview = findViewById(R.id.portTextView);
        mActive_checkbox = findViewById(R.id.activeCheckBox);
        mSaveButton = findViewById(R.id.btnSaveConnection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu without inflating any items into it.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back: the screen finishes without setResult, so the list screen
                // sees no 200 and does not reload.
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void registerAndManageObservers() {}
}
