/*
 * Lets the user edit bed, patient and department details and returns them to the caller as an
 * activity result. onCreate finds the views, fills them from the custom_information extra, then
 * wires the save button. Saving validates the fields, packs them into a new CustomInformation and
 * finishes with result code 100, which MainActivity reads to update its fields and store the
 * record. Leaving by back or by the up arrow finishes with no result set.
 */
package it.zalberel.ui.custominfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.zalberel.alarmgenerator.R;
import it.zalberel.data.model.CustomInformation;
import it.zalberel.ui.main.MainActivityViewModel;

/**
 * Activity to edit the custom information
 */
public class CustomInformationActivity extends AppCompatActivity {

  private Menu mOptionsMenu;
  private View mProgressOverlay;
  private MainActivityViewModel mViewModel;
  private Activity mActivity;
  private TextView mBedname_textview;
  private TextView mPatientname_textview;
  private TextView mBedid_textview;
  private TextView mPatientid_textview;
  private TextView mDepartment_textview;
  private Button mSaveButton;
  private CustomInformation mCustomInformation;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_information);

    // Must run before retrieveIntentData, which writes into the text views this looks up.
    initView();

    retrieveIntentData();

    registerAndManageObservers();

    registerEvents();
  }

  private void registerEvents() {

    mSaveButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // When validation fails, isValidFields has already shown a toast and the activity stays
          // open.
          if (isValidFields()) {
            Intent intent = new Intent();

            // The id is fixed at 1, the same id MainActivity reads back with
            // getCustomInformation(1). Every value is trimmed, so " Bed 4 " comes back as "Bed 4".
            CustomInformation customInformation = new CustomInformation(
              1,
              mBedname_textview.getText().toString().trim(),
              mPatientname_textview.getText().toString().trim(),
              mBedid_textview.getText().toString().trim(),
              mPatientid_textview.getText().toString().trim(),
              mDepartment_textview.getText().toString().trim()
            );
            intent.putExtra("custom_information", customInformation);
            // 100 is the code MainActivity's launcher checks before it reads the extra; with any
            // other code the edit would be ignored there.
            setResult(100, intent);
            finish();
          }
        }
      }
    );
  }

  /**
   * Bed name and department are the only mandatory fields and are checked in that order, so at
   * most one toast appears. Input made only of spaces counts as empty after trim.
   */
  private boolean isValidFields() {
    if (mBedname_textview.getText().toString().trim().length() == 0) {
      Toast
        .makeText(
          getApplication().getApplicationContext(),
          getString(R.string.bed_name_msg_mandatory),
          Toast.LENGTH_SHORT
        )
        .show();
      return false;
    }
    if (mDepartment_textview.getText().toString().trim().length() == 0) {
      Toast
        .makeText(
          getApplication().getApplicationContext(),
          getString(R.string.department_msg_mandatory),
          Toast.LENGTH_SHORT
        )
        .show();
      return false;
    }
    return true;
  }

  private void retrieveIntentData() {
    Intent i = getIntent();
    // The launching intent must carry this extra, as MainActivity.editCustomInformation does,
    // because the getters below read it with no null check.
    mCustomInformation = i.getParcelableExtra("custom_information");

    mBedname_textview.setText(mCustomInformation.getBedname());
    mPatientname_textview.setText(mCustomInformation.getPatientname());
    mBedid_textview.setText(mCustomInformation.getBedid());
    mPatientid_textview.setText(mCustomInformation.getPatientid());
    mDepartment_textview.setText(mCustomInformation.getDepartmentname());
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Initialize view
   */
  private void initView() {
    mActivity = this;
    mProgressOverlay = findViewById(R.id.progress_overlay);
    mBedname_textview = findViewById(R.id.bedNameTextView);
    mPatientname_textview = findViewById(R.id.patientNameTextView);
    mBedid_textview = findViewById(R.id.bedIdTextView);
    mPatientid_textview = findViewById(R.id.patientIdTextView);
    mDepartment_textview = findViewById(R.id.departmentTextView);
    mSaveButton = findViewById(R.id.btnSaveCustomInformation);

    ActionBar actionBar = getSupportActionBar();
    // Shows the up arrow, whose android.R.id.home click is routed to onBackPressed.
    actionBar.setDisplayHomeAsUpEnabled(true);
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
    mOptionsMenu = menu;
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();
    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      // Closing this way sets no result, so the caller gets RESULT_CANCELED, which MainActivity
      // matches to neither of its codes.
      onBackPressed();
    }

    return false;
  }

  /**
   * Close the activity on back pressed
   */
  @Override
  public void onBackPressed() {
    // Finishes without setResult, so edits are dropped, just as with the up arrow.
    finish();
  }

  private void registerAndManageObservers() {}
}
