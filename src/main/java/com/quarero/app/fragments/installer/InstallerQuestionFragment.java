/*
 * Walks the user through the report questions held in the application object, one at a time. Each
 * question gets an answer (yes, no, n.a. or other), an optional note and, for supervisors, a
 * rating from 1 to 5. The current question index lives in appState, so onStart, setState, goNext
 * and goBack all read and write that one shared value. setState loads and shows a question and
 * restores its stored answer; saveAnswer writes the radio state and notes back into the question
 * model and hands it to appState. Moving past the last question hands control to the host activity
 * through Callbacks.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.app.views.components.OnSwipeTouchListener;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.ReportAnswerModel;
import com.quarero.installer.reports.ReportQuestionModel;

import java.util.UUID;

public class InstallerQuestionFragment extends Fragment {
    TextView questionTxt;
    EditText detailsTxt;
    RadioButton yesBtn;
    RadioButton noBtn;
    RadioButton naBtn;
    RadioButton otherBtn;
    RadioGroup radioGroupAnswers;
    RadioGroup radioGroupRating;
    Button nextBtn;
    Button backBtn;
    /**
     * The question on screen. setState assigns it, and setCurrentAnswer, setCurrentNote and
     * setCurrentRatingAnswer write into it, so those methods expect setState to have run first
     * with a valid index.
     */
    private ReportQuestionModel questionModel;
    /**
     * Host activity, set in onAttach. It is used to leave the questionnaire after the last
     * question and to open the drawer.
     */
    private Callbacks mCallback;
    ImageView menuImage;
    RadioButton radioRating1,radioRating2,radioRating3,radioRating4,radioRating5;
    TextView ratingText,titleRating,titleNotes;
    /**
     * Application object that holds the question list, the current index and the supervisor flag;
     * all navigation goes through it.
     */
    private EnterpriseMobile appState;
    LinearLayout layoutQuestions;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as
        // questionModel survive, while onCreateView still runs again to rebuild the views.
        setRetainInstance(true);
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.installer_question, container, false);

        setupControls(view);

        // On recreation the question is taken from the index stored in appState, so the restored
        // screen shows the question the user was on.
        if(savedInstanceState != null)
        {
            setState(appState.getCurrentQuestion());
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rating controls are shown only to supervisors; showRatingControls hides ratingText
        // either way, and setState may show it again for a stored low rating.
        if(appState.isSupervisor())
        {
            showRatingControls(View.VISIBLE);
        }else{
            showRatingControls(View.INVISIBLE);
        }

        Bundle bundle = getArguments();

        // With arguments, the isFromSummaryView flag decides between resuming at the stored index
        // and restarting at question 0; without arguments the stored index is resumed. Because
        // arguments persist, a non-summary bundle restarts at 0 each time onStart runs.
        if(bundle != null)
        {
            if(bundle.getBoolean("isFromSummaryView"))
            {
                setState(appState.getCurrentQuestion());
            }
            else{
                appState.setCurrentQuestion(0);
                setState(0);
            }
        }else{
            setState(appState.getCurrentQuestion());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time means mCallback is never an object of the wrong type when a
        // button or the last question calls it.
        if(!(activity instanceof  Callbacks))
        {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallback = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current radio choice and note into appState before the state is saved, so the
        // answer survives recreation.
        saveAnswer();
    }

    /**
     * goToMaintenanceFragment is called when advancing from the last question, and openDrawer when
     * the menu image is tapped.
     */
    public interface Callbacks {
        void goToMaintenanceFragment();
        void openDrawer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //init
    public void setupControls(View view) {
        title = (TextView)view.findViewById(com.quarero.enterprisemobile.R.id.title);
        detailsTxt = (EditText) view.findViewById(R.id.detailsTxt);
        questionTxt = (TextView) view.findViewById(R.id.questionTxt);
        titleNotes = (TextView) view.findViewById(R.id.titleNotes);
        yesBtn = (RadioButton) view.findViewById(R.id.yesBtn);
        noBtn = (RadioButton) view.findViewById(R.id.noBtn);
        naBtn = (RadioButton) view.findViewById(R.id.naBtn);
        otherBtn = (RadioButton) view.findViewById(R.id.otherBtn);
        radioGroupAnswers = (RadioGroup) view.findViewById(R.id.radioGroupAnswers);
        layoutQuestions = (LinearLayout) view.findViewById(R.id.layoutQuestions);
        menuImage= (ImageView) view.findViewById(R.id.imageQuestionMenu);
        nextBtn = (Button) view.findViewById(R.id.nextBtnQuestion);
        backBtn = (Button) view.findViewById(R.id.backBtnQuestion);
        radioGroupRating = (RadioGroup) view.findViewById(R.id.radioGroupRating);
        titleRating = (TextView) view.findViewById(R.id.titleRating);
        radioRating1 = (RadioButton) view.findViewById(R.id.radioRating1);
        radioRating2 = (RadioButton) view.findViewById(R.id.radioRating2);
        radioRating3 = (RadioButton) view.findViewById(R.id.radioRating3);
        radioRating4 = (RadioButton) view.findViewById(R.id.radioRating4);
        radioRating5 = (RadioButton) view.findViewById(R.id.radioRating5);
        ratingText = (TextView) view.findViewById(R.id.ratingText);

        //SWIPE gesture
        layoutQuestions.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeLeft() {
                goNext();
            }

            public void onSwipeRight() {
                goBack();
            }
        });

        //hide the fourth answer option
        if(radioGroupAnswers.getChildCount() == 4) {
            radioGroupAnswers.removeViewAt(3);
        }
        // Lets long question text scroll inside its TextView; setState scrolls back to the top for
        // each new question.
        questionTxt.setMovementMethod(new ScrollingMovementMethod());

        nextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                goNext();
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });

        // Yes, n.a. and other store their answer, hide the notes field and advance at once. No
        // instead stays on the question and shows the notes field so a detail can be typed before
        // moving on.
        yesBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentAnswer(EnterpriseMobile.yesGuid);
                detailsTxt.setVisibility(View.INVISIBLE);
                titleNotes.setVisibility(View.INVISIBLE);
                goNext();

            }
        });

        // No does not call goNext; the user advances with the button or a swipe, and saveAnswer
        // then stores the typed note.
        noBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentAnswer(EnterpriseMobile.noGuid);
                detailsTxt.setVisibility(View.VISIBLE);
                titleNotes.setVisibility(View.VISIBLE);
            }
        });

        naBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentAnswer(EnterpriseMobile.naGuid);
                detailsTxt.setVisibility(View.INVISIBLE);
                titleNotes.setVisibility(View.INVISIBLE);
                goNext();
            }
        });

        otherBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentAnswer(EnterpriseMobile.otherGuid);
                detailsTxt.setVisibility(View.INVISIBLE);
                titleNotes.setVisibility(View.INVISIBLE);
                goNext();
            }
        });

        menuImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });

        // Each rating button stores its value; setCurrentRatingAnswer decides whether to stay for
        // a rating note or to advance.
        radioRating1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentRatingAnswer(1);

            }
        });

        radioRating2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentRatingAnswer(2);
            }
        });

        radioRating3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentRatingAnswer(3);
            }
        });

        radioRating4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentRatingAnswer(4);
            }
        });

        radioRating5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentRatingAnswer(5);
            }
        });
    }

    //back button pressed
    public void onBackPressed()
    {
        // Public so the host activity can forward the system back key; at question 0 goBack
        // returns without doing anything.
        goBack();
    }

    /**
     * Maps whichever answer button is checked to its GUID. When none is checked, a UUID built from
     * two zero longs is stored, which replaces any earlier answer on the model.
     */
    private void saveAnswer()
    {
        if(yesBtn.isChecked())
        {
            setCurrentAnswer(EnterpriseMobile.yesGuid);
        }
        else if(noBtn.isChecked())
        {
            setCurrentAnswer(EnterpriseMobile.noGuid);
        }
        else if(naBtn.isChecked())
        {
            setCurrentAnswer(EnterpriseMobile.naGuid);
        }
        else if(otherBtn.isChecked())
        {
            setCurrentAnswer(EnterpriseMobile.otherGuid);
        }
        else
        {
            setCurrentAnswer(new UUID(0,0));
        }

        // The note is copied from the text fields before the model is handed back, so the stored
        // question includes the latest typed text.
        setCurrentNote();
        appState.saveCurrentQuestion(appState.getCurrentQuestion(),questionModel);
    }

    /**
     * Saves first, then either finishes or moves on. With 10 questions, index 9 gives 9 >= 9, so
     * the host is asked to move to the maintenance screen; index 8 moves to index 9 and shows it.
     */
    private void goNext() {

        if(!checkToGoToNextQuestion())
        {
            return;
        }

        saveAnswer();

        //get total amount of questions
        int totalQuestions = this.appState.getTotalNumberQuestions();

        //go next
        if(appState.getCurrentQuestion() >= totalQuestions - 1) {
            mCallback.goToMaintenanceFragment();
        }
        else {
            this.appState.setCurrentQuestion(this.appState.getCurrentQuestion() + 1);
            setState(this.appState.getCurrentQuestion());
        }
    }

    private  boolean checkToGoToNextQuestion()
    {
        return true;
    }

    /**
     * Stops at the first question; otherwise it decrements the shared index and shows that
     * question.
     */
    private void goBack() {
        if(appState.getCurrentQuestion() == 0)
            return;

        appState.setCurrentQuestion(appState.getCurrentQuestion() - 1);
        setState(appState.getCurrentQuestion());
    }

    /**
     * Indexes outside 0 to total-1 are ignored. Question text and title fade to 60% over 100 ms,
     * and their listeners swap in the new text when the fade ends. Meanwhile the buttons, notes
     * and rating are reset and restored from the stored answer at once.
     */
    private void setState(final int currentQuestionKey)
    {
        if(appState.getTotalNumberQuestions() > currentQuestionKey && currentQuestionKey >= 0)
        {

            Animation questionTxtAnimationOut = new AlphaAnimation(1.0f, 0.6f);
            Animation questionTxtAnimationIn = new AlphaAnimation(0.6f, 1.0f);
            questionTxtAnimationOut.setDuration(100);
            questionTxtAnimationIn.setDuration(100);

            Animation titleTxtAnimationOut = new AlphaAnimation(1.0f, 0.6f);
            Animation titleTxtAnimationIn = new AlphaAnimation(0.6f, 1.0f);
            titleTxtAnimationOut.setDuration(100);
            titleTxtAnimationIn.setDuration(100);

            questionTxtAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //get question
                    int currentQuestionKey = appState.getCurrentQuestion();
                    ReportQuestionModel question = appState.getQuestion(currentQuestionKey);

                    //question text
                    questionTxt.setText("      " + question.Question);
                    questionTxt.scrollTo(0, 0);
                    questionTxt.startAnimation(questionTxtAnimationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            titleTxtAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //get question
                    int currentQuestionKey = appState.getCurrentQuestion();
                    ReportQuestionModel question = appState.getQuestion(currentQuestionKey);
                    int totalQuestions = appState.getTotalNumberQuestions();

                    //question title
                    if(new UUID(0,0).equals(question.Category) || question.Category == null)
                    {
                        if(radioGroupAnswers.getChildCount() == 4) {
                            radioGroupAnswers.removeViewAt(3);
                        }
                        title.setText("");
                    }else{
                        // Line breaks are stripped so the title stays on one line, and the
                        // position is shown 1-based: index 2 of 10 in category Roof reads "Roof (3
                        // of 10)".
                        String text = String.format("%s (%d of %d)", question.CategoryName.replace("\n", "").replace("\r", ""),currentQuestionKey + 1, totalQuestions);
                        title.setText(text);
                    }

                    title.startAnimation(titleTxtAnimationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            questionTxt.startAnimation(questionTxtAnimationOut);
            title.startAnimation(titleTxtAnimationOut);


            // Clearing first stops the previous question's checks, note and rating text from
            // showing on this one when nothing is stored for it.
            resetButtons();

            //get question
            ReportQuestionModel question = appState.getQuestion(currentQuestionKey);

            //create ReportAnswer if missing to store the answer
            if(question.ReportAnswer == null)
            {
                question.ReportAnswer = new ReportAnswerModel();
            }

            // From here on, all answer, note and rating writes go to this question.
            questionModel = question;

            // Notes start hidden and are shown below only when the stored answer is no, the same
            // rule the no button uses.
            detailsTxt.setVisibility(View.INVISIBLE);
            titleNotes.setVisibility(View.INVISIBLE);
            //previously chosen answers
            if(question.ReportAnswer != null) {
                if(question.ReportAnswer.Note != null){
                    detailsTxt.setText(question.ReportAnswer.Note);
                }
            }

            if (question.ReportAnswer.Answer != null) {
                if (question.ReportAnswer.Answer.equals(EnterpriseMobile.yesGuid)) {
                    yesBtn.setChecked(true);
                } else if (question.ReportAnswer.Answer.equals(EnterpriseMobile.noGuid)) {
                    noBtn.setChecked(true);
                    detailsTxt.setVisibility(View.VISIBLE);
                    titleNotes.setVisibility(View.VISIBLE);
                } else if (question.ReportAnswer.Answer.equals(EnterpriseMobile.naGuid)) {
                    naBtn.setChecked(true);
                } else if (question.ReportAnswer.Answer.equals(EnterpriseMobile.otherGuid)) {
                    otherBtn.setChecked(true);
                }
            }

            // A stored rating of 1 to 3 shows ratingText and 4 or 5 hides it, the same threshold
            // as setCurrentRatingAnswer. Any other value, such as 0, leaves no rating checked.
            if(appState.isSupervisor())
            {
                ratingText.setText(question.ReportAnswer.RatingNote);
                if(question.ReportAnswer.Rating == 1)
                {
                    radioRating1.setChecked(true);
                    ratingText.setVisibility(View.VISIBLE);
                }else if(question.ReportAnswer.Rating == 2)
                {
                    radioRating2.setChecked(true);
                    ratingText.setVisibility(View.VISIBLE);
                }else if(question.ReportAnswer.Rating == 3)
                {
                    radioRating3.setChecked(true);
                    ratingText.setVisibility(View.VISIBLE);
                }else if(question.ReportAnswer.Rating == 4)
                {
                    radioRating4.setChecked(true);
                    ratingText.setVisibility(View.INVISIBLE);
                }else if(question.ReportAnswer.Rating == 5)
                {
                    radioRating5.setChecked(true);
                    ratingText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Toggles the rating title and its five buttons together; ratingText is always hidden here and
     * only shown later for a low rating.
     */
    private void showRatingControls(int visibility)
    {
        titleRating.setVisibility(visibility);
        radioRating1.setVisibility(visibility);
        radioRating2.setVisibility(visibility);
        radioRating3.setVisibility(visibility);
        radioRating4.setVisibility(visibility);
        radioRating5.setVisibility(visibility);
        ratingText.setVisibility(View.INVISIBLE);
    }

    //Set current notes
    protected void setCurrentNote()
    {
        // Creates the answer lazily so a note can be saved even if none was set before.
        if(questionModel.ReportAnswer == null)
        {
            questionModel.ReportAnswer = new ReportAnswerModel();
        }

        questionModel.ReportAnswer.Note = detailsTxt.getText().toString();

        //if the user is a supervisor, also save the rating notes
        if(appState.isSupervisor())
        {
            // Only supervisors see the rating note, so only for them is its text copied onto the
            // answer.
            questionModel.ReportAnswer.RatingNote = ratingText.getText().toString();
        }
    }

    /**
     * Sets only the answer GUID; the note is written separately by setCurrentNote during
     * saveAnswer.
     */
    protected void setCurrentAnswer(UUID answer)
    {
        if(questionModel.ReportAnswer == null)
        {
            questionModel.ReportAnswer = new ReportAnswerModel();
        }

        questionModel.ReportAnswer.Answer = answer;
    }

    /**
     * Like setCurrentAnswer, this writes into questionModel and so needs a question to be loaded.
     */
    protected void setCurrentRatingAnswer(int rating)
    {
        if(questionModel.ReportAnswer == null)
        {
            questionModel.ReportAnswer = new ReportAnswerModel();
        }

        questionModel.ReportAnswer.Rating = rating;

        // A rating of 3 keeps the user on the question with ratingText shown for an explanation; a
        // rating of 4 or 5 hides it and advances at once through goNext, which also saves.
        if(rating < 4)
        {
            ratingText.setVisibility(View.VISIBLE);
        }
        else
        {
            ratingText.setVisibility(View.INVISIBLE);
            goNext();
        }

    }

    /**
     * Clears both radio groups and both text fields, so a question with no stored note shows empty
     * fields rather than the previous question's text.
     */
    private void resetButtons() {
        radioGroupAnswers.clearCheck();
        radioGroupRating.clearCheck();
        detailsTxt.setText("");
        ratingText.setText("");
        ratingText.setVisibility(View.INVISIBLE);
    }
}
