/*
 * Binds a list of Command objects to RecyclerView rows, each showing a description and three alarm
 * actions: start, end and silence. An empty code means the action is not configured: its row shows
 * a gray icon and a tap only shows a toast. A non-empty code shows a colored icon, and a tap
 * passes the row position and the type string "start", "end" or "silence" to
 * OnCommandSendListener. A tap elsewhere on the row passes the position to OnCardListener. The
 * adapter keeps the list reference it is given, so the owner changes the items in place and then
 * notifies the adapter.
 */
package it.zalberel.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.data.model.Command;

import java.util.ArrayList;

/**
 * Used to bind object into the recyclerview view
 */
public class CommandAdapter
  extends RecyclerView.Adapter<CommandAdapter.ViewHolder> {

  /**
   * The same list object the caller passed in, not a copy; getItemCount and each bind read it
   * live.
   */
  private final ArrayList<Command> commandList;
  private final Context context;
  private final OnCommandSendListener onCommandSendListener;
  private final OnCardListener onCardListener;

  /**
   * Interface to manage image click
   */
  public interface OnCommandSendListener {
    /**
     * command_type is one of "start", "end" or "silence"; position indexes the adapter's list as
     * of the last bind.
     */
    void onCommandSendClick(final int position, String command_type);
  }

  /**
   * Interface to manage card selected
   */
  public interface OnCardListener {
    void onCardClick(int position);
  }

  /**
   * Both listeners are called without null checks, so the caller must supply both.
   */
  public CommandAdapter(
    Context context,
    ArrayList<Command> commandList,
    OnCommandSendListener onCommandSendListener,
    OnCardListener onCardListener
  ) {
    this.context = context;
    this.commandList = commandList;
    this.onCommandSendListener = onCommandSendListener;
    this.onCardListener = onCardListener;
  }

  /**
   * ViewHolder class with graphic elements
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor looks these views up once per holder, and they are reused for every item the
     * holder is rebound to.
     */
    private final TextView command_description;
    private final RelativeLayout command_relative_layout;
    private final TextView command_key_start;
    private final TextView command_key_end;
    private final TextView command_key_silence;
    private final ImageView command_start;
    private final ImageView command_send;
    private final ImageView command_end;
    private final ImageView command_silence;

    public ViewHolder(View itemView) {
      super(itemView);
      command_description = itemView.findViewById(R.id.command_description);
      command_relative_layout =
        itemView.findViewById(R.id.command_relative_layout);
      command_start = itemView.findViewById(R.id.command_start);
      command_key_start = itemView.findViewById(R.id.command_key_start);
      command_end = itemView.findViewById(R.id.command_end);
      command_key_end = itemView.findViewById(R.id.command_key_end);
      command_silence = itemView.findViewById(R.id.command_silence);
      command_key_silence = itemView.findViewById(R.id.command_key_silence);
      command_send = itemView.findViewById(R.id.command_start);
    }
  }

  @NonNull
  @Override
  public CommandAdapter.ViewHolder onCreateViewHolder(
    @NonNull ViewGroup parent,
    int viewType
  ) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    // attachToRoot is false because RecyclerView adds the row itself; passing parent still gives
    // the inflated root its layout params.
    View commandView = layoutInflater.inflate(
      R.layout.command_layout,
      parent,
      false
    );

    return new ViewHolder(commandView);
  }

  @Override
  public void onBindViewHolder(
    @NonNull final CommandAdapter.ViewHolder holder,
    @SuppressLint("RecyclerView") final int position
  ) {
    // The click listeners below capture position, hence the lint suppression, so they report the
    // index from this bind; an item that moves needs a rebind for its index to stay correct.
    final Command model = commandList.get(position);

    holder.command_key_start.setText(model.getStartalarmcode());
    holder.command_key_end.setText(model.getEndalarmcode());
    holder.command_key_silence.setText(model.getSilencealarmcode());
    holder.command_description.setText(model.getDescription());
    // Set on every bind so a recycled row starts from the same white background.
    holder.command_relative_layout.setBackgroundColor(
      context.getColor(R.color.white)
    );

    holder.command_start.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Codes are read with length(), so they must be non-null; an empty code blocks sending
          // and shows alarm_not_configured instead.
          if (model.getStartalarmcode().length() > 0) {
            onCommandSendListener.onCommandSendClick(position, "start");
          } else {
            Toast
              .makeText(
                context,
                context.getString(R.string.alarm_not_configured),
                Toast.LENGTH_LONG
              )
              .show();
          }
        }
      }
    );

    holder.command_end.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (model.getEndalarmcode().length() > 0) {
            onCommandSendListener.onCommandSendClick(position, "end");
          } else {
            Toast
              .makeText(
                context,
                context.getString(R.string.alarm_not_configured),
                Toast.LENGTH_LONG
              )
              .show();
          }
        }
      }
    );

    holder.command_silence.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (model.getSilencealarmcode().length() > 0) {
            onCommandSendListener.onCommandSendClick(position, "silence");
          } else {
            Toast
              .makeText(
                context,
                context.getString(R.string.alarm_not_configured),
                Toast.LENGTH_LONG
              )
              .show();
          }
        }
      }
    );

    holder.itemView.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Fires for a tap on the row outside the three action icons, which handle their own
          // clicks.
          onCardListener.onCardClick(position);
        }
      }
    );

    //set key color
    if (model.getStartalarmcode().length() > 0) {
      // For example, a command with a start code but empty end and silence codes gets the red
      // start icon and gray end and silence icons, matching which taps will send.
      holder.command_start.setImageDrawable(
        context.getDrawable(R.drawable.alarm_start_red_black)
      );
    } else {
      holder.command_start.setImageDrawable(
        context.getDrawable(R.drawable.alarm_start_gray_black)
      );
    }

    if (model.getEndalarmcode().length() > 0) {
      holder.command_end.setImageDrawable(
        context.getDrawable(R.drawable.alarm_end_green_off)
      );
    } else {
      holder.command_end.setImageDrawable(
        context.getDrawable(R.drawable.alarm_end_gray_off)
      );
    }

    if (model.getSilencealarmcode().length() > 0) {
      holder.command_silence.setImageDrawable(
        context.getDrawable(R.drawable.alarm_silence_orange_x_black)
      );
    } else {
      holder.command_silence.setImageDrawable(
        context.getDrawable(R.drawable.alarm_silence_gray_x_black)
      );
    }
  }

  @Override
  public int getItemCount() {
    // Counts the shared list live, so after the owner replaces its contents and notifies, the new
    // size is reported.
    return commandList.size();
  }
}
