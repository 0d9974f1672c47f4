/*
 * Binds each Connection in a caller-owned list to a row showing its description, host and port,
 * plus an active checkbox. Taps on the trash, edit and active controls pass the row's position to
 * three listener interfaces. ConnectionListActivity implements those interfaces and reads the same
 * list by that position. The adapter keeps the caller's list by reference, so the caller changes
 * it in place and calls notifyDataSetChanged to refresh the rows.
 */
package it.zalberel.ui.connections;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.data.model.Connection;

import java.util.ArrayList;

public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Connection> connectionList;
    private final OnConnectionEditListener onConnectionEditListener;
    private final OnConnectionTrashListener onConnectionTrashListener;
    private final OnConnectionActiveListener onConnectionActiveListener;

    public ConnectionAdapter(Context context, ArrayList<Connection> connectionList, OnConnectionEditListener onConnectionEditListener, OnConnectionTrashListener onConnectionTrashListener, OnConnectionActiveListener onConnectionActiveListener) {
        this.context = context;
        this.connectionList = connectionList;
        this.onConnectionEditListener = onConnectionEditListener;
        this.onConnectionTrashListener = onConnectionTrashListener;
        this.onConnectionActiveListener = onConnectionActiveListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.connection_layout, parent, false);
        return new ConnectionAdapter.ViewHolder(view);
    }

    /**
     * Context.getColor(int) needs API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Connection model = connectionList.get(position);
        holder.connection_description.setText(model.getDescription());
        // Joins host and port with one space, e.g. port 8080 appears as the host followed by "
        // 8080".
        holder.connection_info.setText(model.getHost() + " " + String.valueOf(model.getPort()));
        // Rows are recycled, so the background is reset to white on every bind.
        holder.connection_relative_layout.setBackgroundColor(context.getColor(R.color.white));
        // Each bind replaces the three click listeners; they capture the position given to this
        // bind, so a click reports where the row was when it was last bound.
        holder.connection_trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectionTrashListener.onConnectionTrashClick(position);
            }
        });
        holder.connection_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectionEditListener.onConnectionEditClick(position);
            }
        });
        holder.connection_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectionActiveListener.onConnectionActiveClick(position);
            }
        });
        // setChecked does not fire the click listener, so binding never triggers
        // onConnectionActiveClick.
        holder.connection_active.setChecked(model.getActive() == 1);
    }

    @Override
    public int getItemCount() {
        return connectionList.size();
    }

    /**
     * Looks up the row's views once at creation so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private final RelativeLayout connection_relative_layout;
        private final TextView connection_description;
        private final TextView connection_info;
        private final ImageView connection_trash;
        private final ImageView connection_edit;
        private final CheckBox connection_active;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            connection_relative_layout = itemView.findViewById(R.id.connection_relative_layout);
            connection_description = itemView.findViewById(R.id.connection_description);
            connection_info = itemView.findViewById(R.id.connection_info);
            connection_trash = itemView.findViewById(R.id.connection_trash);
            connection_edit = itemView.findViewById(R.id.connection_edit);
            connection_active = itemView.findViewById(R.id.connection_active);
        }
    }

    /**
     * Receives the position of the row whose edit icon was tapped.
     */
    public interface OnConnectionEditListener {
        void onConnectionEditClick(int position);
    }

    /**
     * Receives the position of the row whose trash icon was tapped; the implementer decides
     * whether to delete.
     */
    public interface OnConnectionTrashListener {
        void onConnectionTrashClick(int position);
    }

    /**
     * Receives the position of the row whose active checkbox was tapped.
     */
    public interface OnConnectionActiveListener {
        void onConnectionActiveClick(int position);
    }
}
