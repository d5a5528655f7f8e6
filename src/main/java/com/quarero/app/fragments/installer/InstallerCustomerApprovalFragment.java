/*
 * Shows the customer the questions answered No and Yes and the maintenance items raised, each in a
 * list under a header that can be tapped to open or close it, plus any report notes, and asks
 * whether the customer agrees. onCreateView calls setupControls, which reads all the data from the
 * EnterpriseMobile application object, builds the three lists and wires every listener. Ticking
 * Yes reveals name and signature rows that lead to the signature screen, while ticking No reveals
 * an okay button that records non-approval and asks the host to send. The host activity must
 * implement Callbacks, and the answer counts stored during setup decide whether a header may open
 * its list.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarero.app.views.components.ExpandedListView;
import com.quarero.app.views.installer.components.adapters.InstallerCustomerApprovalAdapter;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

public class InstallerCustomerApprovalFragment extends Fragment {

    private EnterpriseMobile appState;
    /**
     * Set in onAttach from the host activity and used by the button handlers, so those handlers
     * need the fragment to be attached first.
     */
    private Callbacks mCallback;
//  region Fields
    Button backBtn;
    Button okayBtn;
    EditText signatureName;
    Button btnSignature;
    CheckBox checkboxAgreeYes;
    CheckBox checkboxAgreeNo;
    TextView questionsAnsweredNo;
    TextView questionsAnsweredYes;
    TextView questionsAnsweredMI;
    TextView notes;
    ScrollView scrollView;
    LinearLayout sectionSignature;
    LinearLayout sectionName;
    LinearLayout sectionNameLabel;
    LinearLayout sectionNo;
    LinearLayout sectionYes;
    LinearLayout sectionMI;
    LinearLayout sectionNotes;

    ImageView imageMenu;
    ImageView imageNo;
    ImageView imageYes;
    ImageView imageMI;
    ExpandedListView listNo;
    ExpandedListView listYes;
    ExpandedListView listMI;
    private InstallerCustomerApprovalAdapter adapterYes;
    private InstallerCustomerApprovalAdapter adapterNo;
    private InstallerCustomerApprovalAdapter adapterMI;

    LinearLayout sectionParentNo;
    LinearLayout sectionParentYes;
    LinearLayout sectionParentMI;
    /**
     * Filled once in setupControls and read by the touch listeners from expandOrDeflate, which
     * keep a section shut when its count is 0; they are not recomputed if the application data
     * changes later.
     */
    private int countNoAnswers;
    private int countYesAnswers;
    private int countMIAnswers;
    /**
     * On release, a header fades from full opacity to 0.6 and back again, each leg taking 60 ms.
     */
    final int animationDuration = 60;
    final float fromAlpha = 1.0f;
    final float toAlpha = 0.6f;
//   endregion

    public InstallerCustomerApprovalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        View view = inflater.inflate(com.quarero.enterprisemobile.R.layout.installer_customer_approval, container, false);
        setupControls(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Contract the host activity must fulfil: open the signature screen, open the drawer, set up
     * and check the Google API and Play services, and confirm sending.
     */
    public interface Callbacks {
        public void goToSignatureFragment();
        public void openDrawer();
        public void buildGoogleApiClient();
        public boolean checkPlayServices();
        public void confirmSend(Boolean sendNow);
    }
// region Events

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with ClassCastException when the host does not implement Callbacks, so later
        // mCallback calls never need a type check.
        if (activity instanceof Callbacks) {
            this.mCallback = (Callbacks) activity;
        } else {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Runs from onCreateView and needs getActivity() to be non-null, because it reads the
     * application object and the resources.
     */
    public void setupControls(View view) {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();
        //SetupControls
        this.backBtn = (Button) view.findViewById(R.id.backBtnCustomerApproval);
        this.okayBtn = (Button) view.findViewById(R.id.okayBtnCustomerApproval);
        this.listNo = (ExpandedListView) view.findViewById(R.id.listNo);
        // The last argument differs per list: No, Yes or maintenance items. The
        // maintenance adapter gets null for the question list and the items in its place.
        this.adapterNo = new InstallerCustomerApprovalAdapter(getActivity(), this.appState.getQuestionsAnsweredByUUID(EnterpriseMobile.noGuid), null, InstallerCustomerApprovalAdapter.TYPE_NO);
        this.listNo.setAdapter(this.adapterNo);
        // A null divider removes the separator line between rows; the same is done for all three
        // lists.
        this.listNo.setDivider(null);

        this.listYes = (ExpandedListView) view.findViewById(R.id.listYes);
        this.adapterYes = new InstallerCustomerApprovalAdapter(getActivity(), this.appState.getQuestionsAnsweredByUUID(EnterpriseMobile.yesGuid), null, InstallerCustomerApprovalAdapter.TYPE_YES);
        this.listYes.setAdapter(this.adapterYes);
        this.listYes.setDivider(null);

        this.listMI = (ExpandedListView) view.findViewById(R.id.listMI);
        this.adapterMI = new InstallerCustomerApprovalAdapter(getActivity(), null, this.appState.getMaintenanceItems(), InstallerCustomerApprovalAdapter.TYPE_MI);
        this.listMI.setAdapter(adapterMI);
        this.listMI.setDivider(null);

        sectionName = (LinearLayout) view.findViewById(R.id.sectionName);
        sectionNameLabel = (LinearLayout) view.findViewById(R.id.sectionNameLabel);
        sectionSignature = (LinearLayout) view.findViewById(R.id.sectionSignature);
        sectionNo = (LinearLayout) view.findViewById(R.id.sectionNo);
        sectionYes = (LinearLayout) view.findViewById(R.id.sectionYes);
        sectionMI = (LinearLayout) view.findViewById(R.id.sectionMI);
        imageNo = (ImageView) view.findViewById(R.id.imageNo);
        imageYes = (ImageView) view.findViewById(R.id.imageYes);
        imageMI = (ImageView) view.findViewById(R.id.imageMI);
        imageMenu = (ImageView) view.findViewById(R.id.imageCustomerApprovalMenu);
        sectionParentNo = (LinearLayout) view.findViewById(R.id.sectionAnsweredNo);
        sectionParentYes = (LinearLayout) view.findViewById(R.id.sectionAnsweredYes);
        sectionParentMI = (LinearLayout) view.findViewById(R.id.sectionAnsweredMI);
        sectionNotes = (LinearLayout) view.findViewById(R.id.sectionNotes);
        signatureName = (EditText) view.findViewById(R.id.signatureName);
        btnSignature = (Button) view.findViewById(R.id.buttonSignature);
        checkboxAgreeYes = (CheckBox) view.findViewById(R.id.checkboxAgreeYes);
        checkboxAgreeNo = (CheckBox)view.findViewById(R.id.checkboxAgreeNo);
        questionsAnsweredNo = (TextView)view.findViewById(R.id.questionsAnsweredNo);
        questionsAnsweredYes = (TextView)view.findViewById(R.id.questionsAnsweredYes);
        questionsAnsweredMI = (TextView)view.findViewById(R.id.questionsAnsweredMI);
        notes = (TextView)view.findViewById(R.id.notes);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // INVISIBLE hides these rows but still keeps their space; the Yes checkbox later sets
        // their heights and shows them.
        sectionName.setVisibility(View.INVISIBLE);
        sectionNameLabel.setVisibility(View.INVISIBLE);
        sectionSignature.setVisibility(View.INVISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Only shown after No is ticked; it marks the customer as not approved and stops the
        // Google API before asking the host to send straight away (sendNow true).
        this.okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterpriseMobile applicationContext = (EnterpriseMobile) getActivity().getApplicationContext();
                applicationContext.setCustomerNotApproved();
                applicationContext.stopGoogleApi();
                mCallback.confirmSend(true);
            }
        });


        this.btnSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = signatureName.getText().toString();
                // An empty name shows an info dialog and stops here; the text is not trimmed, so a
                // name of only spaces passes.
                if(name.length() < 1){
                    AlertDialogOptions.showInfoDialog(getActivity(), "Name", "Please provide a name for the Signature");
                    return;
                }
                // The Google API client is built only when the host reports Play services as
                // available, but the signature step goes on either way.
                if(mCallback.checkPlayServices()){
                    mCallback.buildGoogleApiClient();
                }

                //Store the orientation before the signature
                int orientation = getResources().getConfiguration().orientation;
                appState.setOrientationBeforeSignature(orientation);

                appState.setSignatureName(name);
                mCallback.goToSignatureFragment();
            }
        });


        this.checkboxAgreeYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ticking Yes unticks No and hides okay, then gives the name row 60 dp, the label
                // row 40 dp and the signature row 60 dp with a 40-pixel bottom margin (setMargins
                // takes pixels, not dp), shows them, and scrolls down so they are in view.
                if(checkboxAgreeYes.isChecked()){
                    checkboxAgreeNo.setChecked(false);
                    okayBtn.setVisibility(View.INVISIBLE);
                    EnterpriseMobile applicationContext = (EnterpriseMobile) getActivity().getApplicationContext();
                    // The height is changed on the existing layout params in place, not on a new
                    // object.
                    sectionName.getLayoutParams().height = applicationContext.dpToPx(60);
                    sectionNameLabel.getLayoutParams().height = applicationContext.dpToPx(40);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.height = applicationContext.dpToPx(60);
                    layoutParams.setMargins(0, 0, 0, 40);
                    sectionSignature.setLayoutParams(layoutParams);

                    sectionName.setVisibility(View.VISIBLE);
                    sectionNameLabel.setVisibility(View.VISIBLE);
                    sectionSignature.setVisibility(View.VISIBLE);
                    sendScrollToBottom();
                }
                else{
                    okayBtn.setVisibility(View.INVISIBLE);
                    sectionName.getLayoutParams().height = 0;
                    sectionNameLabel.getLayoutParams().height = 0;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.height = 0;
                    layoutParams.setMargins(0,0,0,0);
                    sectionSignature.setLayoutParams(layoutParams);
                    sectionName.setVisibility(View.INVISIBLE);
                    sectionNameLabel.setVisibility(View.INVISIBLE);
                    sectionSignature.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.checkboxAgreeNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes and No are kept mutually exclusive by hand, since they are separate
                // CheckBoxes and not a radio group.
                if(checkboxAgreeNo.isChecked()){
                    checkboxAgreeYes.setChecked(false);
                    okayBtn.setVisibility(View.VISIBLE);
                    // GONE, so the rows sized for Yes leave no gap.
                    sectionName.setVisibility(View.GONE);
                    sectionNameLabel.setVisibility(View.GONE);
                    sectionSignature.setVisibility(View.GONE);
                }
                else{
                    okayBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

        imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 mCallback.openDrawer();
            }
        });


        // The header text and the arrow image of each section both toggle the same section; each
        // call creates its own listener, with the section, its header and its arrow fixed inside
        // it.
        this.questionsAnsweredNo.setOnTouchListener(expandOrDeflate(sectionParentNo, sectionNo, imageNo));
        this.questionsAnsweredYes.setOnTouchListener(expandOrDeflate(sectionParentYes, sectionYes, imageYes));
        this.questionsAnsweredMI.setOnTouchListener(expandOrDeflate(sectionParentMI, sectionMI, imageMI));
        this.imageNo.setOnTouchListener(expandOrDeflate(sectionParentNo, sectionNo, imageNo));
        this.imageYes.setOnTouchListener(expandOrDeflate(sectionParentYes, sectionYes, imageYes));
        this.imageMI.setOnTouchListener(expandOrDeflate(sectionParentMI, sectionMI, imageMI));

        // Uses the same answered-No list that feeds adapterNo, so the header count matches the
        // list rows. With 1 the text is singular; with 3 the format gives "3 questions have been
        // answered No."; the 0 case gives the same text the format would.
        this.countNoAnswers = appState.getQuestionsAnsweredByUUID(EnterpriseMobile.noGuid).size();
        String noText = String.format("%d questions have been answered No.", countNoAnswers);
        if(this.countNoAnswers == 0){
            noText = "0 questions have been answered No.";
        }else if( this.countNoAnswers == 1){
            noText = "1 question has been answered No.";
        }
        this.questionsAnsweredNo.setText(noText);

        this.countYesAnswers = appState.getQuestionsAnsweredByUUID(EnterpriseMobile.yesGuid).size();
        String yesText = String.format("%d questions have been answered Yes.", countYesAnswers);
        if(this.countYesAnswers == 0){
            yesText = "0 questions have been answered Yes.";
        }else if(this.countYesAnswers == 1){
            yesText = "1 question has been answered Yes.";
        }

        this.questionsAnsweredYes.setText(yesText);

        // The general wording ("N Maintenance Items raised.") differs from the 0 and 1 wording,
        // which say "have been raised" and "has been raised".
        this.countMIAnswers = appState.getMaintenanceItems().size();
        String miText = String.format("%d Maintenance Items raised.", countMIAnswers);
        if(this.countMIAnswers == 0){
            miText = "0 Maintenance Items have been raised.";
        }else if(this.countMIAnswers == 1){
            miText = "1 Maintenance Item has been raised.";
        }

        this.questionsAnsweredMI.setText(miText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        String userNotes = appState.getNotesForReport();
        // Notes are shown only when they are non-null and non-empty. 20 dp is turned into pixels
        // with TypedValue using the display density, then used as the top and bottom margins.
        if(userNotes != null && userNotes.length() > 0){
            int pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getActivity().getResources().getDisplayMetrics());
            layoutParams.setMargins(0, pixelMargin, 0, pixelMargin);
            layoutParams.gravity = Gravity.LEFT;
            this.sectionNotes.setLayoutParams(layoutParams);
            sectionNotes.setVisibility(View.VISIBLE);
            String notesText = String.format("Notes: %s", userNotes);
            this.notes.setText(notesText);
        }else{
            layoutParams.setMargins(0, 0, 0, 0);
            this.sectionNotes.setLayoutParams(layoutParams);
            sectionNotes.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Returns to whatever this fragment's transaction replaced on the back stack.
     */
    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Builds the touch listener shared by a section header and its arrow. DOWN greys the header,
     * CANCEL turns it white again, and UP plays the fade and then toggles the section. It returns
     * true for every event, so it takes the whole gesture and receives the UP event.
     */
    private View.OnTouchListener expandOrDeflate(final LinearLayout sectionParent, final LinearLayout section, final ImageView image) {
        return new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        sectionParent.setBackgroundColor(getResources().getColor(R.color.soft_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        final Animation animationFromTrans = new AlphaAnimation(fromAlpha, toAlpha);
                        final Animation animationToTrans = new AlphaAnimation(toAlpha, fromAlpha);

                        animationFromTrans.setDuration(animationDuration);
                        animationToTrans.setDuration(animationDuration);


                        // When the fade-out ends, the header is reset to white and the fade back
                        // to full opacity starts, so the grey set on DOWN lasts through the first
                        // 60 ms.
                        animationFromTrans.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                sectionParent.setBackgroundColor(Color.WHITE);
                                sectionParent.startAnimation(animationToTrans);
                            }
                        });

                        // The flash starts before the count checks, so tapping an empty section
                        // still gives feedback even though nothing opens.
                        sectionParent.startAnimation(animationFromTrans);

                        // Sections are matched by view id to find their count; for example, with
                        // countNoAnswers 0 the No list never opens.
                        if(section.getId() == sectionNo.getId() && countNoAnswers == 0){
                            return true;
                        }
                        if(section.getId() == sectionYes.getId() && countYesAnswers == 0){
                            return true;
                        }
                        if(section.getId() == sectionMI.getId() && countMIAnswers == 0){
                            return true;
                        }
                        // Closing sets the height to 0 as well as INVISIBLE, because INVISIBLE
                        // alone would keep the list's space. requestLayout is needed because the
                        // params were changed in place.
                        if(section.getVisibility() == View.VISIBLE){
                            section.setVisibility(View.INVISIBLE);
                            image.setBackground(getResources().getDrawable(R.drawable.down));
                            section.getLayoutParams().height = 0;
                            section.requestLayout();
                        }
                        else{
                            section.setVisibility(View.VISIBLE);
                            image.setBackground(getResources().getDrawable(R.drawable.up));
                            section.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            section.requestLayout();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        sectionParent.setBackgroundColor(Color.WHITE);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Waits 100 ms on a background thread, then posts the scroll to a Handler made on the calling
     * (UI) thread, so the newly sized signature rows are laid out first and the scroll reaches the
     * true bottom. If the sleep is interrupted, the scroll is still posted.
     */
    private void sendScrollToBottom(){
        final Handler handler = new Handler();
        Thread mythread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
        mythread.start();
    }


}
