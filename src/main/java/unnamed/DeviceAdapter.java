/*
 * Binds each row from the list it shares with its owner and highlights the row at selected, where
 * -1 means no row. A tap records the tapped position, redraws every row so the old highlight
 * clears, and then reports the position and device to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.snail.regulation.R;

import java.util.List;

/** Rows of scanned devices, each showing its name; a tapped row is marked and reported. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {
    private final List<BleDevice> devices;
    private OnItemClickListener listener;
    /**
     * Index into devices, or -1 for no highlighted row.
     */
    private int selected = -1;

    public interface OnItemClickListener {
        void onItemClick(int position, BleDevice item);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.bleitemName);
        }
    }

    public DeviceAdapter(List<BleDevice> devices) {
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw; the old highlight stays until the rows are bound again.
     */
    public void clearSelection() {
        selected = -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bleitem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BleDevice device = devices.get(position);
        holder.name.setText(device.getDisplayName());
        holder.itemView.setSelected(position == selected);
        // The selected row's name turns light blue and all others are white, so every bind must
        // set the colour for reused rows.
        holder.name.setTextColor(position == selected ? 0xFF03A9F4 : 0xFFFFFFFF);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, because rows may have moved since
            // binding; NO_POSITION means the row is being removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            selected = pos;
            // Redraws every row, because the previously highlighted row must lose its colour.
            notifyDataSetChanged();
            if (listener != null) listener.onItemClick(pos, devices.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
