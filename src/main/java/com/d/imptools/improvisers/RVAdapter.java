/*
 * Feeds a list of persons to a RecyclerView as cards and opens a person page when a card is
 * tapped. Each bind fills a card's name, age, experience and small photo from the Person at that
 * position. The tap handler copies the same person's fields into a new PersonPageFragment and puts
 * it in place of the main fragment with a back-stack entry. The list is kept by reference and
 * shown in its own order.
 */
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

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder>
{

    /**
     * Finds the card's views once per inflated item, so each bind only sets their content.
     */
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

    /**
     * Must be an AppCompatActivity, as the click handler casts it to reach the fragment manager.
     */
    private Context context;
    /**
     * The list passed in, held as is; getItemCount and every bind read it directly.
     */
    private ArrayList<Person> persons;

    public RVAdapter(Context context, ArrayList<Person> persons) {
        this.persons = persons;
        this.context = context;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.persons_simple_improvisers_enciclopedy_item, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int position) {

        personViewHolder.personName.setText(persons.get(position).name + persons.get(position).surname);
        // Age and experience are recomputed from the stored dates on each bind, so they follow the
        // current clock rather than the time the data was loaded.
        personViewHolder.personSmallText1.setText(Methods.calculateAgeAndText(persons.get(position).birthday));
        personViewHolder.personSmallText2.setText(Methods.calculateExperienceAndText(persons.get(position).improvStartDate));
        personViewHolder.personPhoto.setImageDrawable(persons.get(position).smallImage);

        // The listener captures the bind position, so it opens the person that was at that
        // position when the card was bound.
        personViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PersonPageFragment personPageFragment = new PersonPageFragment();
                // Every field must be set here, before commit, because the page's onCreateView
                // reads them when its view is built.
                personPageFragment.person = persons.get(position);
                personPageFragment.personPhoto = persons.get(position).largeImage;
                personPageFragment.personName = persons.get(position).name;
                personPageFragment.personSurname = persons.get(position).surname;
                personPageFragment.age = Methods.calculateAgeAndText(persons.get(position).birthday);
                personPageFragment.links = persons.get(position).links;
                personPageFragment.improvExperience = Methods.calculateExperienceAndText(persons.get(position).improvStartDate);
                personPageFragment.largeText = persons.get(position).text;
                personPageFragment.personsIdsLinked = persons.get(position).idsLinked;

                FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                // Replacing main_fragment and recording the step on the back stack lets the page's
                // back icon pop straight back to this list.
                fragmentTransaction.replace(R.id.main_fragment, personPageFragment);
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
