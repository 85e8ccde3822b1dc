/*
 * Shows a list of places as rows with name, postcode and town, a type icon, amenity icons and a
 * distance, and opens the details of a place on tap. onCreateViewHolder inflates one row, and the
 * holder looks up its views and registers itself as the row's click listener. onBindViewHolder
 * copies one Stellplatz into the holder, including its number, which onClick later passes on.
 * onClick shows a StellplatzDetailFragment in the current screen when that screen has a detail
 * container, and otherwise starts DetailActivity.
 */
package de.belvitix.ralbus.umgebung_gps_neu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class UmgebungsAdapter extends RecyclerView.Adapter<UmgebungsAdapter.MyViewHolder> {
    private List<Stellplatz> stellplatzList;
    private String TAG = "Stellplatz Adapter";

    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        public TextView title, ausstattung, duration;
        private ImageView image_umgebung;
        private ImageView ivVe, ivStrom, ivWasser, ivDick, ivDusche,
                ivWc, ivHunde, ivBroetchen, ivInternet, ivWohnwagen;
        private Context CTX;
        /**
         * Written in onBindViewHolder and read in onClick, so a tap always opens the place that
         * was bound last to this row.
         */
        private int nummer;  // nummer der plz für listenklick

        MyViewHolder(View view) {
            super(view);
            CTX = view.getContext();
            title = view.findViewById(R.id.title);
            ausstattung =  view.findViewById(R.id.ausstattung);
            duration =  view.findViewById(R.id.duration);
            image_umgebung = view.findViewById(R.id.list_image);

            ivVe = view.findViewById(R.id.image_ve);
            ivStrom = view.findViewById(R.id.image_strom);
            ivWasser = view.findViewById(R.id.image_wasser);
            ivDick = view.findViewById(R.id.image_dickschiff);
            ivDusche = view.findViewById(R.id.image_dusche);
            ivWc = view.findViewById(R.id.image_wc);
            ivHunde = view.findViewById(R.id.image_hund);
            ivBroetchen = view.findViewById(R.id.image_brot);
            ivInternet = view.findViewById(R.id.image_internet);
            ivWohnwagen = view.findViewById(R.id.image_wohnwagen);

            view.setOnClickListener(this);       //  Listener für den ganzen View
        }

        // Umschalten auf Detailanzeige, verschiedene Anzeige bei Phone od Tablet
        @Override
        public void onClick(View v) {
            // The holder's context must be an AppCompatActivity for the casts below. Whether the
            // container is present decides between the two paths. The fragment path passes "spf"
            // as dbart and the activity path passes "umg", both with the number under "plznr".
            int id = R.id.detail_container;
            // ist Zielelement vorhanden -> Tablet, Anzeige als Fragment
            if (((AppCompatActivity)CTX).findViewById(id) != null) {
                Bundle arguments =  new Bundle();
                arguments.putString("plznr", String.valueOf(nummer));
                arguments.putString("dbart", "spf");
                StellplatzDetailFragment fragment = new StellplatzDetailFragment();
                fragment.setArguments(arguments);

                ((AppCompatActivity)CTX).getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
            } else {     // ansonsten normal als Activity für Phone
                Log.e(TAG,String.valueOf(nummer));
                Intent detailIntent = new Intent(v.getContext(), DetailActivity.class);
                detailIntent.putExtra("plznr", String.valueOf(nummer));
                detailIntent.putExtra("dbart", "umg");
                v.getContext().startActivity(detailIntent);
            }
        }
    }

    // Stellplatzliste für den Adapter
    public UmgebungsAdapter(List<Stellplatz> stellplatzList) {
        // The caller's list is kept as it is, not copied, so later changes to it reach the
        // adapter.
        this.stellplatzList = stellplatzList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stellplatz_list_row2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Stellplatz s = stellplatzList.get(position);
        // The amenity icons below are only ever made visible and never hidden again. Without
        // recycling, a row cannot keep icons from a place bound to it earlier.
        holder.setIsRecyclable(false);
        holder.title.setText(s.getName());
        holder.nummer = s.getNummer();
        holder.ausstattung.setText(s.getPlz() + " " + s.getOrt());

        // Icon nach Typ, bei Typ S zusätzlich nach Preis und Empfehlung
        if (s.getTyp().equalsIgnoreCase("S")) {
            if (s.getPreis() != null) {
                if (s.getPreis().equals("0")) {
                    holder.image_umgebung.setImageResource(R.drawable.s11_n);
                } else if (s.getEmpfehlung().equals("1")){
                    holder.image_umgebung.setImageResource(R.drawable.s_fav);
                } else {
                    holder.image_umgebung.setImageResource(R.drawable.s_n);
                }
            } else {
                holder.image_umgebung.setImageResource(R.drawable.s_n);
                Log.e("Oh Problem ",s.getName());
            }
        } else if (s.getTyp().equalsIgnoreCase("C")){
            holder.image_umgebung.setImageResource(R.drawable.c_n);
        } else if (s.getTyp().equalsIgnoreCase("U")){
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        } else if (s.getTyp().equalsIgnoreCase("P")){
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        } else if (s.getTyp().equalsIgnoreCase("G")){
            holder.image_umgebung.setImageResource(R.drawable.g_n);
        } else if (s.getTyp().equalsIgnoreCase("E")){
            holder.image_umgebung.setImageResource(R.drawable.v_n);
        } else if (s.getTyp().equalsIgnoreCase("F")) {
            holder.image_umgebung.setImageResource(R.drawable.s_fav);
        }

        // Anzeige von Icons für die Ausstattung
        if (s.getVe().equals("1")) {
            holder.ivVe.setVisibility(View.VISIBLE);
        }
        if (s.getStrom().equals("1")) {
            holder.ivStrom.setVisibility(View.VISIBLE);
        }
        if (s.getWasser().equals("1")) {
            holder.ivWasser.setVisibility(View.VISIBLE);
        }
        if (s.getDickschiffe().equals("1")) {
            holder.ivDick.setVisibility(View.VISIBLE);
        }
        if (s.getDusche().equals("1")) {
            holder.ivDusche.setVisibility(View.VISIBLE);
        }
        if (s.getToilette().equals("1")) {
            holder.ivWc.setVisibility(View.VISIBLE);
        }
        if (s.getHunde().equals("1")) {
            holder.ivHunde.setVisibility(View.VISIBLE);
        }
        if (s.getBroetchen().equals("1")) {
            holder.ivBroetchen.setVisibility(View.VISIBLE);
        }
        if (s.getInternet().equals("1")) {
            holder.ivInternet.setVisibility(View.VISIBLE);
        }
        if (s.getWohnwagen().equals("1")) {
            holder.ivWohnwagen.setVisibility(View.VISIBLE);
        }

        // Umweg über String
        // entfernung wird in Object Empfehlung gespeichert
        double d = Double.parseDouble(String.valueOf(s.getEmpfehlung()));
        // The value from getEmpfehlung is taken as metres and shown in kilometres with two
        // decimals in the default locale, so 1500 gives "1.50" (or "1,50" in a German locale). A
        // value that is not a number makes parseDouble throw, and binding stops.
        String ent = String.format("%4.2f",(d/1000));
        holder.duration.setText(ent + " Km");
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the list held by the adapter.
        return stellplatzList.size();
    }
}
