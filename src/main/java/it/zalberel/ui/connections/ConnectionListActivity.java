/*
 * Lists stored connections and lets the user add, edit, delete or activate them.
 * ConnectionListViewModel loads the data, and each emission is copied in place into objects, the
 * list the adapter renders, and into allObjects. Adding and editing open ConnectionActivity
 * through a result launcher, and the list reloads when that screen returns code 200. Delete and
 * activate call AlarmGeneratorApplication.Db methods directly and then reload. The screen only
 * changes through the list observer, never by editing objects locally.
 */
package it.zalberel.ui.connections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;
import it.zalberel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionListActivity extends AppCompatActivity implements ConnectionAdapter.OnConnectionEditListener,
        ConnectionAdapter.OnConnectionTrashListener, ConnectionAdapter.OnConnectionActiveListener {

    private ConnectionAdapter dataAdapter;
    /**
     * The adapter holds this same list, so it must be cleared and refilled, never reassigned, or
     * the adapter would keep showing the old one.
     */
    private ArrayList<Connection> objects = new ArrayList<>();
    private ArrayList<Connection> allObjects = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private View progressOverlay;
    private ConnectionListViewModel mViewModel;
    private ActivityResultLauncher<Intent> mActivityResultLauncher;
    private MenuItem mShowFavorite;
    private boolean mFiltered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_list);
        // initView runs first because it sets mActivity, used by the dialog in retrieveIntentData,
        // and mViewModel, used by the observers and the loadData call below.
        initView();
        retrieveIntentData();
        registerAndManageObservers();
        // registerForActivityResult has to be called before the activity is started, which doing
        // it in onCreate satisfies.
        registerActivityResult();
        mViewModel.loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TODO There's nothing interesting to save/restore
    }

    private void registerAndManageObservers() {

        mViewModel.getList().observe(this, new Observer<List<Connection>>() {
            @Override
            public void onChanged(@Nullable final List<Connection> data) {
                // Clear then addAll keeps objects the same instance the adapter holds; a full
                // notifyDataSetChanged follows since rows may have been added, removed or changed.
                objects.clear();
                objects.addAll(data);
                allObjects.clear();
                allObjects.addAll(data);
                dataAdapter.notifyDataSetChanged();
            }
        });

        mViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable final Boolean value) {
                // The overlay is shown while a load is in progress and hidden again when the
                // loading value turns false.
                if (value) {
                    Utils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200, mActivity);
                } else {
                    Utils.animateView(progressOverlay, View.GONE, 0, 200, mActivity);
                }
            }
        });

        mViewModel.getReloading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable final Boolean value) {
                // A true reloading value starts another load; false is ignored.
                if (value) {
                    mViewModel.loadData();
                }
            }
        });
    }

    private void retrieveIntentData() {
        boolean with_warning_message = false;
        // Both the intent and its action are checked, since the screen may be opened without an
        // action.
        if ((getIntent()!=null) && (getIntent().getAction() != null)) {
            with_warning_message = getIntent().getAction().equals("warning_message");
        }
        if (with_warning_message) {
            showMessageNoConnections();
        }
    }

    private void showMessageNoConnections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.no_connections_message_title);
        // Not cancelable, so the dialog closes only through its confirm button.
        builder.setCancelable(false);
        builder.setMessage(R.string.no_connections_message_body);
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void initView() {
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dataAdapter = new ConnectionAdapter( this, objects, this::onConnectionEditClick, this::onConnectionTrashClick, this::onConnectionActiveClick );
        mRecyclerView.setAdapter(dataAdapter);
        mActivity = this;
        progressOverlay = findViewById(R.id.progress_overlay);
        mViewModel = new ViewModelProvider(this).get(ConnectionListViewModel.class);
        setTitle(getString(R.string.title_activity_connection_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void registerActivityResult() {
        mActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // 200 is what ConnectionActivity sets after saving; closing that screen
                        // with back or up sets no result, so no reload happens.
                        if (result.getResultCode() == 200 ) {
                            mViewModel.loadData();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_list, menu);
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.new_connection:
                newConnection();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Always reports 200 to whoever opened this list, whether or not anything changed.
        setResult(200, intent);
        finish();
    }

    @Override
    public void onConnectionEditClick(int position) {
        // position comes from the row's last bind and indexes objects, the list the adapter shows.
        Connection connection = objects.get(position);
        editConnection(connection);
    }

    @Override
    public void onConnectionTrashClick(int position) {
        confirmDeleteConnection(position);
    }

    private void confirmDeleteConnection(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.request_confirm);
        // Not cancelable, so only cancel or confirm closes it, and only confirm deletes.
        builder.setCancelable(false);
        builder.setMessage(R.string.confirm_delete_connection);
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // position is the one captured when the trash icon was tapped.
                removeConnection(position);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeConnection(int position) {
        Connection connection = objects.get(position);
        // Calls removeConnection with the ID, then reloads so the observer rebuilds objects; the
        // row is not removed from the local list here.
        AlarmGeneratorApplication.Db.removeConnection(connection.getID());
        mViewModel.loadData();
    }


    @Override
    public void onConnectionActiveClick(int position) {
        Connection connection = objects.get(position);
        // removeActiveAllConnections is called before this connection is saved with active set to
        // 1, so the write for the tapped connection comes last; the reload then shows the stored
        // flags.
        AlarmGeneratorApplication.Db.removeActiveAllConnections();
        connection.setActive(1);
        AlarmGeneratorApplication.Db.updateConnection(connection);
        mViewModel.loadData();
    }

    private void newConnection() {
        // ID -1 with empty description and host, port 0 and inactive; port 0 shows as "0" in the
        // form, so the port check passes unless the user clears it.
        Connection connection = new Connection(
                -1,
                "",
                "",
                0,
                0
        );
        Intent intent = new Intent(this, ConnectionActivity.class);
        // ConnectionActivity inserts for any action other than "edit", so "new" leads to an
        // insert.
        intent.setAction("new");
        intent.putExtra("connection", connection);
        mActivityResultLauncher.launch(intent);
    }

    private void editConnection(Connection connection) {
        Intent intent = new Intent(this, ConnectionActivity.class);
        // "edit" makes ConnectionActivity call updateConnection instead of inserting.
        intent.setAction("edit");
        intent.putExtra("connection", connection);
        mActivityResultLauncher.launch(intent);
    }
}
