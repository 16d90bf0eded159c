package com.d.imptools.improvisers;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.imptools.R;

import java.util.ArrayList;

/**
 * Binds persons to cards; tapping a card opens a PersonPageFragment.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder>
{

    public static class PersonViewHolder extends RecyclerView.ViewHolder
    {
        CardView            cardView;
        TextView            personName;
        TextView            personSmallText1;
        TextView            personSmallText2;
        ImageView           personPhoto;
        View                rootView;

        PersonViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cardView = (CardView)itemView.findViewById(R.id.CardView);
            personName = (TextView)itemView.findViewById(R.id.person_name);
            personSmallText1 = (TextView)itemView.findViewById(R.id.person_small_text_1);
            personSmallText2 = (TextView)itemView.findViewById(R.id.person_small_text_2);
            personPhoto = (ImageView)itemView.findViewById(R.id.person_photo);
        }
    }

    private Context context;
    private ArrayList<Person> persons;

    /**
     * The context must be an AppCompatActivity, because the click handler casts it to reach the
     * fragment manager.
     */
    public RVAdapter(Context context, ArrayList<Person> persons) {
        this.persons = persons;
        this.context = context;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.persons_simple_improvisers_enciclopedy_item, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int i) {

        // Name and surname are joined with no separator.
        personViewHolder.personName.setText(persons.get(i).name + persons.get(i).surname);
        // The age and experience text is recomputed on every bind from the current time.
        personViewHolder.personSmallText1.setText(Methods.calculateAgeAndText(persons.get(i).birthday));
        personViewHolder.personSmallText2.setText(Methods.calculateExperienceAndText(persons.get(i).improvStartDate));
        personViewHolder.personPhoto.setImageDrawable(persons.get(i).smallImage);

        // The listener captures the bind position i, so it opens the person that was at that
        // position when the card was bound.
        personViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PersonPageFragment personPageFragment = new PersonPageFragment();
                // The fields are copied before commit, because PersonPageFragment reads them in
                // onCreateView.
                personPageFragment.person = persons.get(i);
                personPageFragment.personPhoto = persons.get(i).largeImage;
                personPageFragment.personName = persons.get(i).name;
                personPageFragment.personSurname = persons.get(i).surname;
                personPageFragment.age = Methods.calculateAgeAndText(persons.get(i).birthday);
                personPageFragment.links = persons.get(i).links;
                personPageFragment.improvExperience = Methods.calculateExperienceAndText(persons.get(i).improvStartDate);
                personPageFragment.largeText = persons.get(i).text;
                personPageFragment.personsIdsLinked = persons.get(i).idsLinked;

                FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_fragment, personPageFragment);
                // It is added to the back stack so the back arrow's popBackStack returns to this
                // list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        });
    }


    @Override
    public int getItemCount() {
        return persons.size();
    }
}
