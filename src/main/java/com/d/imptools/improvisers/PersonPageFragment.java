/*
 * Shows one person's full page and a list of related persons. RVAdapter fills the public fields
 * before committing this fragment, and onCreateView only reads them, so they must be set before
 * the view is built. The related list holds the persons whose ids are in personsIdsLinked plus one
 * or two random picks. It is shown with the same RVAdapter as the main list, so tapping one opens
 * another page on top of this one.
 */
package com.d.imptools.improvisers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.imptools.MainActivity;
import com.d.imptools.R;

import java.util.ArrayList;
import java.util.Random;

public class PersonPageFragment extends Fragment {

    /**
     * Used only to keep the shown person out of the random picks; the check is by reference, as
     * Person does not override equals.
     */
    public Person              person;

    public String              personName;
    public String              personSurname;
    public String              age;
    public String              links;
    public String              improvExperience;
    public String              largeText;
    public Drawable            personPhoto;
    public ArrayList<Long>     personsIdsLinked;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.persons_page, null);

        rootView.findViewById(R.id.imageView_icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getSupportFragmentManager().popBackStack();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        ((ImageView) rootView.findViewById(R.id.person_large_photo)).setImageDrawable(personPhoto);
        ((TextView) rootView.findViewById(R.id.textView_1)).setText(personName);
        ((TextView) rootView.findViewById(R.id.textView_2)).setText(personSurname);
        ((TextView) rootView.findViewById(R.id.textView_3)).setText(age);
        ((TextView) rootView.findViewById(R.id.textView_4)).setText(improvExperience);

        TextView colleaguesTextView = rootView.findViewById(R.id.textView_5);
        // links may hold HTML anchors, which LinkMovementMethod makes clickable; a failure here is
        // printed and skips only the colleagues line.
        try {
            colleaguesTextView.setText(Html.fromHtml(links));
            colleaguesTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView personBioTextView = rootView.findViewById(R.id.person_large_text);
        personBioTextView.setText(Html.fromHtml(largeText));
        personBioTextView.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            ArrayList<Person> personsLinked = new ArrayList<>();

            RecyclerView rv = (RecyclerView)rootView.findViewById(R.id.RecycleView_persons);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));

            if (personsIdsLinked != null) {
                // Matches keep the order of the full list rather than of personsIdsLinked, and an
                // id listed twice adds that person twice.
                for (Person listedPerson : Methods.getPersonData(getContext())) {
                    for (long linkedId : personsIdsLinked) {
                        if (listedPerson.id == linkedId)
                            personsLinked.add(listedPerson);
                    }
                }
            }
            // The bound is re-rolled on every check: i = 0 always passes, i = 1 passes half the
            // time and i = 2 never does, so one or two random picks are tried, each about as
            // likely.
            for (int i = 0; i < (new Random().nextInt(2) + 1); i++) {
                // getPersonData returns the cached list, so these are the same objects as the
                // linked ones and contains finds them; an empty list makes nextInt throw, and the
                // catch leaves the page with no related list.
                Person randomPerson = Methods.getPersonData(getContext()).get(new Random().nextInt(Methods.getPersonData(getContext()).size()));
                if (!personsLinked.contains(randomPerson) && !randomPerson.equals(person)) {
                    personsLinked.add(randomPerson);
                }
            }

            RVAdapter personsAdapter = new RVAdapter(getContext(), personsLinked);
            rv.setAdapter(personsAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
