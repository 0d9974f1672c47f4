/*
 * Main screen: lists alarm commands, lets the user filter them, shows bed, patient and department
 * values in text views, and sends a chosen command through MainActivityViewModel. Data arrives
 * through view-model LiveData observers that fill mObjects, which CommandAdapter shows, and
 * mAllObjects, the unfiltered list used for search. Each load or send uses the active connection
 * from AlarmGeneratorApplication.Db, or, when there is none, a DEMO CLOUD connection built from
 * the application's server address and port. One result launcher serves both child screens: code
 * 100 brings back edited custom information and code 200 refreshes the server footer.
 */
package it.zalberel.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Command;
import it.zalberel.data.model.Connection;
import it.zalberel.data.model.CustomInformation;
import it.zalberel.ui.connections.ConnectionListActivity;
import it.zalberel.ui.custominfo.CustomInformationActivity;
import it.zalberel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo main activity for the app
 */
public class MainActivity
  extends AppCompatActivity
  implements
    CommandAdapter.OnCommandSendListener,
    CommandAdapter.OnCardListener {

  private Menu mOptionsMenu;
  /**
   * The displayed commands, possibly filtered; shared by reference with CommandAdapter.
   */
  private ArrayList<Command> mObjects = new ArrayList<>();
  /**
   * The unfiltered commands from getAllList, kept so that search always starts from the full set.
   */
  private ArrayList<Command> mAllObjects = new ArrayList<>();
  private View mProgressOverlay;
  private MainActivityViewModel mViewModel;
  private CommandAdapter mDataAdapter;
  private RecyclerView mCommandView;
  private Activity mActivity;
  private ActivityResultLauncher<Intent> mActivityResultLauncher;
  private TextView mBedname_textview;
  private TextView mServerInfo_textview;
  private TextView mPatientname_textview;
  private TextView mBedid_textview;
  private TextView mPatientid_textview;
  private TextView mDepartment_textview;
  private TextView mProfileInformation;
  private SearchView mSearchView;
  /**
   * The last custom information returned by CustomInformationActivity; only setFieldValues sets
   * it, and updateLocalDb stores it.
   */
  private CustomInformation mCustomInformation;
  private static final String BETA_NUMBER = "BETA_2";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    retrieveIntentData();

    // Must run before the next two calls, because it creates mViewModel and finds the views they
    // use.
    initView();

    registerAndManageObservers();

    // registerForActivityResult must be called before the activity reaches STARTED, so this call
    // stays in onCreate.
    registerEvents();

    // Load data
    Connection active_connection = AlarmGeneratorApplication.Db.getActiveConnection();
    if (active_connection == null) {
      // Fallback when no connection is active: id 1, named DEMO CLOUD, using the application's
      // configured server address and port.
      active_connection = new Connection(
        1,
        "DEMO CLOUD",
        AlarmGeneratorApplication.getServerAddress(),
        AlarmGeneratorApplication.getServerPort(),
        1
      );
    }

    if (active_connection == null) {
      //show active connection activity
      showConnections(true);
    } else {
      // Any data the view model publishes reaches the screen through the observers registered
      // above.
      mViewModel.loadDataFromServer(active_connection);
    }

    //show server data in footer
    showServerInfo(active_connection);
  }

  private void showServerInfo(Connection active_connection) {
    // A null connection leaves the footer text unchanged; the port goes into
    // connection_server_info as a string, after the host.
    if (active_connection != null) {
      mServerInfo_textview.setText(
        String.format(
          getString(R.string.connection_server_info),
          active_connection.getHost(),
          String.valueOf(active_connection.getPort())
        )
      );
    }
  }

  private void registerEvents() {
    // Typing filters the unfiltered list; an empty text shows every command again.
    mSearchView.setOnQueryTextListener(
      new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          // Returning false lets SearchView run its default submit action; filtering has already
          // run on each text change.
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          // Because each change filters from mAllObjects, deleting characters can widen the result
          // again, which filtering mObjects could not do.
          mViewModel.filterData(newText, mAllObjects);
          return true;
        }
      }
    );

    mActivityResultLauncher =
      registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result) {
            // 100 comes from CustomInformationActivity's save button; its back and up paths set no
            // result, so they match neither code.
            if (result.getResultCode() == 100) {
              Intent data = result.getData();
              // Must run before updateLocalDb, which stores the mCustomInformation this sets.
              setFieldValues(data);

              updateLocalDb();
            }
            // 200 only refreshes the footer from the active connection; the loaded commands are
            // not reloaded here.
            if (result.getResultCode() == 200) {
              Connection active_connection = AlarmGeneratorApplication.Db.getActiveConnection();
              //show server data in footer
              showServerInfo(active_connection);
            }
          }
        }
      );
  }

  private void updateLocalDb() {
    // Passes the record just received from CustomInformationActivity, which always carries id 1.
    AlarmGeneratorApplication.Db.updateCustomInformation(mCustomInformation);
  }

  private void setFieldValues(Intent data) {
    // The extra is read with no null check; CustomInformationActivity always sets it when it
    // returns 100.
    CustomInformation customInformation = data.getParcelableExtra(
      "custom_information"
    );
    mCustomInformation = customInformation;
    mBedname_textview.setText(customInformation.getBedname());
    mPatientname_textview.setText(customInformation.getPatientname());
    mBedid_textview.setText(customInformation.getBedid());
    mPatientid_textview.setText(customInformation.getPatientid());
    mDepartment_textview.setText(customInformation.getDepartmentname());
  }

  /**
   * Used to retrieve starting intent data
   */
  private void retrieveIntentData() {}

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Initialize view
   */
  private void initView() {
    mActivity = this;
    mCommandView = findViewById(R.id.command_view);
    mSearchView = findViewById(R.id.searchView);
    mProgressOverlay = findViewById(R.id.progress_overlay);

    mBedname_textview = findViewById(R.id.bedNameTextView);
    mPatientname_textview = findViewById(R.id.patientNameTextView);
    mBedid_textview = findViewById(R.id.bedIdTextView);
    mPatientid_textview = findViewById(R.id.patientIdTextView);
    mDepartment_textview = findViewById(R.id.departmentTextView);
    mServerInfo_textview = findViewById(R.id.serverInfoTextView);
    mViewModel =
      new ViewModelProvider(this).get(MainActivityViewModel.class);
    // The adapter keeps this mObjects reference, so the list observer must refill that list in
    // place rather than assign a new one.
    mDataAdapter =
      new CommandAdapter(
        this,
        mObjects,
        this::onCommandSendClick,
        this::onCardClick
      );
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
      this,
      LinearLayoutManager.VERTICAL,
      false
    );
    mCommandView.setLayoutManager(linearLayoutManager);
    mCommandView.setAdapter(mDataAdapter);

    String version = "1.0";
    version += " " + BETA_NUMBER;
    // Appends the hard-coded version and BETA_NUMBER to the activity title, each after a space.
    setTitle(getTitle() + " " + version);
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
    getMenuInflater().inflate(R.menu.menu_main, menu);
    mOptionsMenu = menu;
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_connections:
        showConnections(false);
        break;
      case R.id.menu_edit_data:
        editCustomInformation();
        break;
      case R.id.menu_refresh:
        refreshData();
        break;
    }
    return false;
  }

  private void showConnections(boolean with_warning_message) {
    Intent intent = new Intent(mActivity, ConnectionListActivity.class);
    if (with_warning_message) {
      // Marks the intent with action warning_message; when the flag is false the intent has no
      // action set.
      intent.setAction("warning_message");
    }
    mActivityResultLauncher.launch(intent);
  }

  private void editCustomInformation() {
    Intent intent = new Intent(mActivity, CustomInformationActivity.class);
    // Prefills the editor with the text views' current values, untrimmed; id 1 matches the record
    // read with getCustomInformation(1).
    CustomInformation customInformation = new CustomInformation(
      1,
      mBedname_textview.getText().toString(),
      mPatientname_textview.getText().toString(),
      mBedid_textview.getText().toString(),
      mPatientid_textview.getText().toString(),
      mDepartment_textview.getText().toString()
    );
    intent.putExtra("custom_information", customInformation);
    mActivityResultLauncher.launch(intent);
  }

  /**
   * Repeats the onCreate load with a freshly read active connection, so a connection that became
   * active after startup is used.
   */
  private void refreshData() {
    Connection active_connection = AlarmGeneratorApplication.Db.getActiveConnection();
    if (active_connection == null) {
      active_connection = new Connection(
        1,
        "DEMO CLOUD",
        AlarmGeneratorApplication.getServerAddress(),
        AlarmGeneratorApplication.getServerPort(),
        1
      );
    }

    if (active_connection == null) {
      //show active connection activity
      showConnections(true);
    } else {
      mViewModel.loadDataFromServer(active_connection);
    }
  }

  private void registerAndManageObservers() {
    mViewModel
      .getLoading()
      .observe(
        this,
        new Observer<Boolean>() {
          @Override
          public void onChanged(Boolean loading) {
            // Calls Utils.animateView on the progress overlay with VISIBLE and 0.4f while loading,
            // and with GONE and 0f otherwise.
            if (loading) Utils.animateView(
              mProgressOverlay,
              View.VISIBLE,
              0.4f,
              200,
              mActivity
            ); else Utils
              .animateView(mProgressOverlay, View.GONE, 0f, 200, mActivity);
          }
        }
      );

    mViewModel
      .getReloading()
      .observe(
        this,
        new Observer<Boolean>() {
          @Override
          public void onChanged(Boolean loading) {
            // A true value starts a full reload with the current active connection, using the same
            // fallback as onCreate; false does nothing.
            if (loading) {
              Connection active_connection = AlarmGeneratorApplication.Db.getActiveConnection();
              if (active_connection == null) {
                active_connection =
                  new Connection(
                    1,
                    "DEMO CLOUD",
                    AlarmGeneratorApplication.getServerAddress(),
                    AlarmGeneratorApplication.getServerPort(),
                    1
                  );
              }

              if (active_connection == null) {
                //show active connection activity
                showConnections(true);
              } else {
                mViewModel.loadDataFromServer(active_connection);
              }
            }
          }
        }
      );

    mViewModel
      .getList()
      .observe(
        this,
        new Observer<List<Command>>() {
          @Override
          public void onChanged(List<Command> commandList) {
            // Cleared and refilled in place because the adapter holds this exact list;
            // notifyDataSetChanged then rebinds every row.
            mObjects.clear();
            mObjects.addAll(commandList);
            mDataAdapter.notifyDataSetChanged();
          }
        }
      );
    mViewModel
      .getAllList()
      .observe(
        this,
        new Observer<List<Command>>() {
          @Override
          public void onChanged(List<Command> commandList) {
            // Only the unfiltered copy kept for search; nothing on screen is drawn from it, so no
            // adapter notification is needed.
            mAllObjects.clear();
            mAllObjects.addAll(commandList);
          }
        }
      );
    mViewModel
      .getCustomInformation()
      .observe(
        this,
        new Observer<CustomInformation>() {
          @Override
          public void onChanged(CustomInformation customInformation) {
            // Record 1 from Db takes priority: the view model's values fill the fields only when
            // no record 1 exists yet.
            CustomInformation applicationCustomInformation = AlarmGeneratorApplication.Db.getCustomInformation(
              1
            );
            if (applicationCustomInformation == null) {
              mPatientname_textview.setText(customInformation.getPatientname());
              mPatientid_textview.setText(customInformation.getPatientid());
              mBedname_textview.setText(customInformation.getBedname());
              mBedid_textview.setText(customInformation.getBedid());
              mDepartment_textview.setText(
                customInformation.getDepartmentname()
              );

              // Builds the record from the text views just set, so it holds the view model's
              // values as strings, and inserts it as record 1; later changes then show the stored
              // record instead.
              applicationCustomInformation =
                new CustomInformation(
                  1,
                  mBedname_textview.getText().toString(),
                  mPatientname_textview.getText().toString(),
                  mBedid_textview.getText().toString(),
                  mPatientid_textview.getText().toString(),
                  mDepartment_textview.getText().toString()
                );
              AlarmGeneratorApplication.Db.insertCustomInformation(
                applicationCustomInformation
              );
            } else {
              mPatientname_textview.setText(
                applicationCustomInformation.getPatientname()
              );
              mPatientid_textview.setText(
                applicationCustomInformation.getPatientid()
              );
              mBedname_textview.setText(
                applicationCustomInformation.getBedname()
              );
              mBedid_textview.setText(applicationCustomInformation.getBedid());
              mDepartment_textview.setText(
                applicationCustomInformation.getDepartmentname()
              );
            }
          }
        }
      );
    mViewModel
      .getSendCommandOK()
      .observe(
        this,
        new Observer<String>() {
          @Override
          public void onChanged(String commandType) {
            // For example, a posted value of start shows "Command start sent".
            Toast
              .makeText(
                getApplication().getApplicationContext(),
                "Command " + commandType + " sent",
                Toast.LENGTH_SHORT
              )
              .show();
          }
        }
      );
  }

  @Override
  public void onCommandSendClick(int position, String commandType) {
    // position indexes mObjects, the same list the adapter displays, so it stays correct while a
    // filter is active.
    Command command = mObjects.get(position);
    if (command != null) {
      // Stamps the command with the values now on screen, changing the Command object held in
      // mObjects itself.
      command.setBedid(mBedid_textview.getText().toString());
      command.setBedname(mBedname_textview.getText().toString());
      command.setPatientid(mPatientid_textview.getText().toString());
      command.setPatientname(mPatientname_textview.getText().toString());
      command.setDepartmentname(mDepartment_textview.getText().toString());

      Connection active_connection = AlarmGeneratorApplication.Db.getActiveConnection();
      if (active_connection == null) {
        active_connection =
          new Connection(
            1,
            "DEMO CLOUD",
            AlarmGeneratorApplication.getServerAddress(),
            AlarmGeneratorApplication.getServerPort(),
            1
          );
      }

      if (active_connection == null) {
        //show active connection activity
        showConnections(true);
      } else {
        // Sends over the active connection read at this moment, with the same DEMO CLOUD fallback
        // as onCreate; any confirmation the view model posts appears through the getSendCommandOK
        // toast.
        mViewModel.sendCommand(command, commandType, active_connection);
      }
    }
  }

  @Override
  public void onCardClick(int position) {}
}
