/*
 * Binds a list of Stellplatz records to RecyclerView rows and opens the details of a tapped row.
 * onBindViewHolder copies name, postcode and town, a type icon, feature icons and a price into the
 * holder, and stores the record's number there. The holder's click handler sends that number, with
 * database kind "spf", to a detail fragment in the activity's detail container when that container
 * exists, and to DetailActivity otherwise.
 */
package de.belvitix.ralbus.suche;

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

/**
 * Adapter befüllt Liste bzw. RecyclerView nach gefundenen Listendaten
 * öffnet Detailansicht in Abhängigkeit des Displays in Tabletansicht
 *
 */
public class StellplatzAdapter extends RecyclerView.Adapter<StellplatzAdapter.MyViewHolder> {

    private String TAG = "Stellplatz Adapter";
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so changes to the
     * list show once the adapter is notified.
     */
    private List<Stellplatz> stellplatzList;


    public  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by onBindViewHolder for the bound record and read in onClick to choose which place
         * to show.
         */
        private int nummer;
        private Context CTX;
        public TextView title, duration, ausstattung;
        
        private ImageView image_umgebung, ivVe, ivStrom, ivWasser, ivDick, ivDusche,
            ivWc, ivHunde, ivBroetchen, ivInternet, ivWohnwagen;

        MyViewHolder(View view) {
            super(view);

            // onClick casts this context to AppCompatActivity, so it relies on the RecyclerView
            // sitting in such an activity.
            CTX=view.getContext();

            title = (TextView) view.findViewById(R.id.title);
            ausstattung = (TextView) view.findViewById(R.id.ausstattung);
            duration = (TextView) view.findViewById(R.id.duration);
            image_umgebung=(ImageView) view.findViewById(R.id.list_image);
            
            // Leiste mit markanten Merkmalen
            ivVe = (ImageView)view.findViewById(R.id.image_ve);
            ivStrom = (ImageView)view.findViewById(R.id.image_strom);
            ivWasser = (ImageView)view.findViewById(R.id.image_wasser);
            ivDick = (ImageView)view.findViewById(R.id.image_dickschiff);
            ivDusche = (ImageView)view.findViewById(R.id.image_dusche);
            ivWc = (ImageView)view.findViewById(R.id.image_wc);
            ivHunde = (ImageView)view.findViewById(R.id.image_hund);
            ivBroetchen = (ImageView)view.findViewById(R.id.image_brot);
            ivInternet = (ImageView)view.findViewById(R.id.image_internet);
            ivWohnwagen = (ImageView)view.findViewById(R.id.image_wohnwagen);
            // The whole row handles taps and passes them to onClick below.
            view.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // Tablet in Splitviewansicht - Detail rechts
            if (( (AppCompatActivity) CTX).findViewById(R.id.detail_container) != null) {
                // The detail container exists only in the split layout; its presence decides
                // between replacing the right-hand fragment and starting a separate activity.
                Bundle arguments = new Bundle();
                // The number goes over as a string under "plznr"; for example, 42 becomes "42".
                arguments.putString("plznr", String.valueOf(nummer));
                arguments.putString("dbart", "spf");
                StellplatzDetailFragment fragment = new StellplatzDetailFragment();
                fragment.setArguments(arguments);
                ((AppCompatActivity) CTX).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, fragment)
                        .commit();

            } else {
                Log.e(TAG, "else "+String.valueOf(nummer));
                Intent intent = new Intent(v.getContext(), DetailActivity.class);
                intent.putExtra("plznr", String.valueOf(nummer));
                intent.putExtra("dbart", "spf");
                v.getContext().startActivity(intent);
            }
        }
    }
    
    public StellplatzAdapter(List<Stellplatz> stellplatzList) {

        this.stellplatzList = stellplatzList;
    }
    @Override
    public StellplatzAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout parameters apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stellplatz_list_row2, parent, false);
        
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        
        Stellplatz mp = stellplatzList.get(position);
        // Holders are not reused, so feature icons made visible below cannot carry over to another
        // place's row, since nothing hides them again.
        holder.setIsRecyclable(false);
        holder.title.setText(mp.getName());
        // Stored now because onClick has no access to the list position.
        holder.nummer = mp.getNummer();

        holder.ausstattung.setText(mp.getPlz() + " " + mp.getOrt());

        // Type letters are compared ignoring case, and an unmatched type keeps the icon from the
        // row layout. For type "S" the price decides: "0" gives s11_n; any other price gives s_fav
        // when getEmpfehlung is "1" and s_n otherwise; a null price gives s_n.
        if (mp.getTyp().equalsIgnoreCase("S")) {
            if (mp.getPreis() !=null) {
                if (mp.getPreis().equals("0")) {
                    holder.image_umgebung.setImageResource(R.drawable.s11_n);
                } else {
                    if (mp.getEmpfehlung().equals("1")) {
                        holder.image_umgebung.setImageResource(R.drawable.s_fav);
                    } else
                        holder.image_umgebung.setImageResource(R.drawable.s_n);
                }
            } else{
                holder.image_umgebung.setImageResource(R.drawable.s_n);
                Log.e("Oh Problem ", mp.getName());
            }
        }
        
        else if (mp.getTyp().equalsIgnoreCase("C")) {
            holder.image_umgebung.setImageResource(R.drawable.c_n);
        }
        
        else if (mp.getTyp().equalsIgnoreCase("U")) {
            // "U" and "P" share the same icon.
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        }
        
        else if (mp.getTyp().equalsIgnoreCase("P")) {
            holder.image_umgebung.setImageResource(R.drawable.p_n);
        }
        
        else if (mp.getTyp().equalsIgnoreCase("G")) {
            holder.image_umgebung.setImageResource(R.drawable.g_n);
        }
        else if (mp.getTyp().equalsIgnoreCase("E")) {
            holder.image_umgebung.setImageResource(R.drawable.v_n);
        }
        else if (mp.getTyp().equalsIgnoreCase("F")) {
            holder.image_umgebung.setImageResource(R.drawable.s_fav);
        }
        
        // Zeige markante Merkmale am Platz an
        if (mp.getVe().equals("1")) {
            holder.ivVe.setVisibility(View.VISIBLE);
        }
        if (mp.getStrom().equals("1")) {
            holder.ivStrom.setVisibility(View.VISIBLE);
        }
        if (mp.getWasser().equals("1")) {
            holder.ivWasser.setVisibility(View.VISIBLE);
        }
        if (mp.getDickschiffe().equals("1")) {
            holder.ivDick.setVisibility(View.VISIBLE);
        }
        if (mp.getDusche().equals("1")) {
            holder.ivDusche.setVisibility(View.VISIBLE);
        }
        if (mp.getToilette().equals("1")) {
            holder.ivWc.setVisibility(View.VISIBLE);
        }
        if (mp.getHunde().equals("1")) {
            holder.ivHunde.setVisibility(View.VISIBLE);
        }
        if (mp.getBroetchen().equals("1")) {
            holder.ivBroetchen.setVisibility(View.VISIBLE);
        }
        if (mp.getInternet().equals("1")) {
            holder.ivInternet.setVisibility(View.VISIBLE);
        }
        if (mp.getWohnwagen().equals("1")) {
            holder.ivWohnwagen.setVisibility(View.VISIBLE);
        }
        
        
        // Example: a price of "12" shows as "12 € (2 Erw./Nacht)".
        // A missing price shows no price text.
        holder.duration.setText(mp.getPreis() != null ? mp.getPreis() + " €" + " (2 Erw./Nacht)" : "");

    }
    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return stellplatzList.size();
    }
}
