/*
 * Shows saved places as RecyclerView rows and handles taps on them. onBindViewHolder fills each
 * row from one Stellplatz: the name, postal code and town, a type icon, amenity icons and a price
 * line. It also stores the place number in the holder. A tap opens that place's detail, either as
 * a fragment inside the activity's detail_container when that view exists or as a new
 * DetailActivity otherwise. A long press opens LoeschneDialog with the number, and the dialog
 * deletes the favorite through the activity's FavoritenViewModel.
 */
package de.belvitix.ralbus.favoriten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.belvitix.ralbus.R;
import de.belvitix.ralbus.detail_anzeige.DetailActivity;
import de.belvitix.ralbus.detail_anzeige.StellplatzDetailFragment;
import de.belvitix.ralbus.funktionen.Stellplatz;

import java.util.List;

public class FavoritenAdapter extends RecyclerView.Adapter<FavoritenAdapter.MyViewHolder> {
    private String TAG = "Stellplatz Adapter";
    /**
     * The constructor stores the caller's list as is and rows read it by position, so any change
     * to it shows only after the RecyclerView is notified.
     */
    private List<Stellplatz> stellplatzList;
    /**
     * Used only by onLongClick to show the delete dialog.
     */
    private FragmentManager fm;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView title;
        /**
         * Set in onBindViewHolder and read by both click handlers, so a click always acts on the
         * place last bound to this row.
         */
        private int nummer;
        TextView ausstattung ;
        TextView duration ;

        private ImageView image_umgebung;

        private ImageView ivVe;
        private ImageView ivStrom;
        private ImageView ivWasser;
        private ImageView ivDick;
        private ImageView ivDusche;
        private ImageView ivWc;
        private ImageView ivHunde;
        private ImageView ivBroetchen;
        private ImageView ivInternet;
        private ImageView ivWohnwagen;

        /**
         * Cast to AppCompatActivity in onClick, so the list must be hosted in an
         * AppCompatActivity.
         */
        private Context CTX;

        MyViewHolder(View view) {
            super(view);
            CTX = view.getContext();
            title = (TextView) view.findViewById(R.id.title);
            ausstattung = (TextView) view.findViewById(R.id.ausstattung);
            duration = (TextView) view.findViewById(R.id.duration);
            image_umgebung = (ImageView) view.findViewById(R.id.list_image);

            ivVe = view.findViewById(R.id.image_ve);
            ivStrom = view.findViewById(R.id.image_strom);
            ivWasser = view.findViewById(R.id.image_wasser);
            ivDick = view.findViewById(R.id.image_dickschiff);
            ivDusche= view.findViewById(R.id.image_dusche);
            ivWc= view.findViewById(R.id.image_wc);
            ivHunde= view.findViewById(R.id.image_hund);
            ivBroetchen= view.findViewById(R.id.image_brot);
            ivInternet= view.findViewById(R.id.image_internet);
            ivWohnwagen= view.findViewById(R.id.image_wohnwagen);

            // The holder is both click listeners for the whole row view.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The detail_container view is there only in a two-pane layout, so its presence
            // decides between an embedded fragment and a separate activity.
            if (((AppCompatActivity) CTX).findViewById(R.id.detail_container) != null) {

                Bundle arguments = new Bundle();
                // The number travels as a String under "plznr", and "dbart" is "spf" here but
                // "umg" in the activity branch below.
                arguments.putString("plznr", String.valueOf(nummer));
                arguments.putString("dbart", "spf");
                StellplatzDetailFragment fragment = new StellplatzDetailFragment();
                fragment.setArguments(arguments);
                ((AppCompatActivity) CTX).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();
            } else {
                Log.e(TAG, String.valueOf(nummer));
                Intent intent = new Intent(view.getContext(), DetailActivity.class);
                intent.putExtra("plznr", String.valueOf(nummer));
                intent.putExtra("dbart", "umg");
                view.getContext().startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Log.e("Long", "Klick");
            // The number goes to the dialog as an int under "key", which LoeschneDialog reads back
            // with getInt.
            Bundle arguments = new Bundle();
            arguments.putInt("key", nummer);
            LoeschneDialog dialog = new LoeschneDialog();
            dialog.setArguments(arguments);
            dialog.show(fm, "fragment_edit_name");
            // Consumed, so the tap does not also open the detail.
            return true;
        }
    }

    FavoritenAdapter(FragmentManager fm, List<Stellplatz> stellplatzList) {
        this.stellplatzList = stellplatzList;
        this.fm = fm;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stellplatz_list_row2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Stellplatz stellplatz = stellplatzList.get(position);

        // Binding only ever turns amenity icons on and never hides them, so a non-recyclable
        // holder keeps one row's visible icons from showing up on another place.
        holder.setIsRecyclable(false);
        holder.title.setText(stellplatz.getName());
        holder.nummer = stellplatz.getNummer();
        // Postal code "12345" and town "Ort" give the text "12345 Ort".
        holder.ausstattung.setText(stellplatz.getPlz() + " " +stellplatz.getOrt());


        // Type matching ignores case. For "S", a price of "0" gives s11_n. Any other price gives
        // s_fav when getEmpfehlung is "1" and s_n otherwise. A missing price gives s_n. Types not
        // listed here set no image, so the row keeps the layout's default.
        if (stellplatz.getTyp().equalsIgnoreCase("S")) {
            if (stellplatz.getPreis()!=null) {
                if(stellplatz.getPreis().equals("0")){
                    holder.image_umgebung.setImageResource(R.drawable.s11_n);
                } else {
                    if (stellplatz.getEmpfehlung().equals("1")) {
                        holder.image_umgebung.setImageResource(R.drawable.s_fav);
                    } else {
                        holder.image_umgebung.setImageResource(R.drawable.s_n);
                    }
                }
            } else {
                holder.image_umgebung.setImageResource(R.drawable.s_n);
                Log.e("Oh Problem ", stellplatz.getName());
            }

        } else if(stellplatz.getTyp().equalsIgnoreCase("C")){
            holder.image_umgebung.setImageResource(R.drawable.c_n);
        } else if (stellplatz.getTyp().equalsIgnoreCase("U")) {
            // "U" and "P" share the same p_n icon.
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        } else if (stellplatz.getTyp().equalsIgnoreCase("P")) {
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        } else if (stellplatz.getTyp().equalsIgnoreCase("G")) {
            holder.image_umgebung.setImageResource(R.drawable.g_n);
        } else if (stellplatz.getTyp().equalsIgnoreCase("E")) {
            holder.image_umgebung.setImageResource(R.drawable.v_n);
        } else if (stellplatz.getTyp().equalsIgnoreCase("F")) {
            holder.image_umgebung.setImageResource(R.drawable.s_fav);
        }

        // Each amenity icon becomes visible only when its flag is exactly "1". Any other value
        // leaves the icon as the layout defines it.
        if (stellplatz.getVe().equals("1")) {
            holder.ivVe.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getStrom().equals("1")) {
            holder.ivStrom.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getWasser().equals("1")) {
            holder.ivWasser.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getDickschiffe().equals("1")) {
            holder.ivDick.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getDusche().equals("1")) {
            holder.ivDusche.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getToilette().equals("1")) {
            holder.ivWc.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getHunde().equals("1")) {
            holder.ivHunde.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getBroetchen().equals("1")) {
            holder.ivBroetchen.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getInternet().equals("1")) {
            holder.ivInternet.setVisibility(View.VISIBLE);
        }
        if (stellplatz.getWohnwagen().equals("1")) {
            holder.ivWohnwagen.setVisibility(View.VISIBLE);
        }
        // A price of "12" shows as "12 € (2 Erw./Nacht)".
        // A missing price shows no price text.
        holder.duration.setText(stellplatz.getPreis() != null ? stellplatz.getPreis() + " €" + " (2 Erw./Nacht)" : "");

    }



    /**
     * The row count always equals the size of the list held right now.
     */
    @Override
    public int getItemCount() {
        return stellplatzList.size();
    }
}
