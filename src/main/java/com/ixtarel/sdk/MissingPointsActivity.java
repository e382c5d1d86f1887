/*
 * Collects a missing-points claim for one click, passed in as a ClaimStatus under the
 * "ARG_IXTAREL_CLICK" extra that start() packs and onCreate() unpacks, closing at once if it is
 * absent. The attachment button opens an image picker, and onActivityResult previews the chosen
 * image and keeps it as a Base64 string. The send button runs validateForm, which marks every bad
 * field at once. Only a valid form reaches submitClaim, which sends a ClaimForm through IxtarelSdk
 * behind a progress overlay. initViews must run before setupColors and validateForm, because both
 * read the views and arrays it fills.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimId;
import com.ixtarel.sdk.entities.ClaimStatus;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.sdk.utils.AppUtils;
import com.ixtarel.ixtarel_app.IdRes;
import com.ixtarel.ixtarel_app.LayoutRes;
import com.ixtarel.ixtarel_app.StringRes;

import java.io.InputStream;

public class MissingPointsActivity extends Activity{

  private EditText nameInput;
  private EditText emailInput;
  private EditText descriptionInput;
  private RadioGroup questionGroup1;
  private RadioGroup questionGroup2;
  private RadioGroup questionGroup3;
  private RadioGroup questionGroup4;
  private RadioGroup questionGroup5;
  /**
   * Indexed in step with questionErrors: entry i of each belongs to the same question, which
   * validateForm relies on.
   */
  private RadioGroup[] questionGroups;
  private View nameError;
  private View emailError;
  private View descriptionError;
  private View question1Error;
  private View question2Error;
  private View question3Error;
  private View question4Error;
  private View question5Error;
  private View[] questionErrors;
  private View attachmentError;
  private View progressScreen;
  private TextView sendButton;
  /**
   * Base64 text of the picked image; it stays null until onActivityResult succeeds, and
   * validateForm treats an empty value as a missing attachment.
   */
  private String attachment;
  private TextView attachmentButton;
  private ProgressBar progressBar;
  /**
   * Set once in onCreate from the launching Intent; submitClaim reads its uuid and subId.
   */
  private ClaimStatus claimStatus;

  /**
   * Reached only after validateForm returned true, so name, email, description and attachment have
   * all passed their checks.
   */
  private void submitClaim(){

    final ClaimForm claimForm = new ClaimForm();
    claimForm.setName(nameInput.getText().toString());
    // The subject is a fixed string, the same for every claim sent from this screen.
    claimForm.setSubject("no-obtuve-puntos");
    claimForm.setClickUuid(claimStatus.getUuid());
    claimForm.setSubId(claimStatus.getSubId());
    claimForm.setEmail(emailInput.getText().toString());
    claimForm.setDescription(descriptionInput.getText().toString());
    // The claim always carries exactly one attachment, the single picked image.
    claimForm.setAttachments(new String[]{ this.attachment});

    showProgress();
    IxtarelSdk.getInstance().sendClaim(claimForm, new Callback<ClaimId>() {
      @Override
      public void onResult(ClaimId claimId) {
        hideProgress();
        // Success means a non-null claim with a positive id; a null result or an id of 0 shows the
        // error dialog and leaves the form filled in so the user can resend.
        if(claimId != null && claimId.getId() > 0){

          // Not cancelable, so the only way out is OK, which closes the screen.
          new AlertDialog.Builder(MissingPointsActivity.this)
                  .setMessage(StringRes.missing_points_claim_sent)
                  .setCancelable(false)
                  .setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                      finish();
                    }
                  })
                  .create()
                  .show();

        }else{

          new AlertDialog.Builder(MissingPointsActivity.this)
                  .setMessage(StringRes.missing_points_claim_send_error)
                  .setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .create()
                  .show();

        }
      }
    });
  }

  private void showProgress(){
    progressScreen.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handles only the picker launched with request code 100 from initViews; a cancelled pick
    // fails RESULT_OK and leaves any earlier attachment unchanged.
    if(requestCode == 100 && resultCode == RESULT_OK){

      Bitmap bitmap;
      try {
        Uri uri = data.getData();
        // try-with-resources closes the stream as soon as the bitmap is decoded.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
          bitmap = BitmapFactory.decodeStream(inputStream);
        }

        ImageView attachmentImageView = findViewById(IdRes.attachment_image);
        attachmentImageView.setImageBitmap(bitmap);

        this.attachment =  AppUtils.bitmapToBase64(bitmap);

        Logger.debug(attachment);
        // The attachment check in validateForm will now pass, so its error marker is cleared at
        // once.
        this.attachmentError.setVisibility(View.INVISIBLE);

      } catch (Exception e) {
        e.printStackTrace();
        Logger.error("onActivityResult");
      }

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.missing_points_activity);

    // Without a click there is nothing to claim against, so the screen closes before any view is
    // bound.
    if(getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getSerializable("ARG_IXTAREL_CLICK") == null){

      finish();

    }else {

      this.claimStatus = (ClaimStatus) getIntent().getExtras().getSerializable("ARG_IXTAREL_CLICK");

      initViews();
      setupColors();
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
   */
  public static void start(ClaimStatus claimStatus, Context context){
    Intent intent = new Intent(context, MissingPointsActivity.class);
    intent.putExtra("ARG_IXTAREL_CLICK", claimStatus);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void initViews(){

    this.progressScreen = findViewById(IdRes.progress_screen);
    this.progressBar = findViewById(IdRes.progress_bar);


    this.nameInput = findViewById(IdRes.claim_user_name);
    this.emailInput = findViewById(IdRes.claim_user_email);
    this.descriptionInput = findViewById(IdRes.claim_description);

    this.questionGroup1 = findViewById(IdRes.question_group_1);
    this.questionGroup2 = findViewById(IdRes.question_group_2);
    this.questionGroup3 = findViewById(IdRes.question_group_3);
    this.questionGroup4 = findViewById(IdRes.question_group_4);
    this.questionGroup5 = findViewById(IdRes.question_group_5);

    // Grouping the five groups and their five error views into same-order arrays lets validateForm
    // check the questions in one loop.
    this.questionGroups = new RadioGroup[]{questionGroup1, questionGroup2, questionGroup3, questionGroup4, questionGroup5};

    this.question1Error = findViewById(IdRes.question_group_1_error);
    this.question2Error = findViewById(IdRes.question_group_2_error);
    this.question3Error = findViewById(IdRes.question_group_3_error);
    this.question4Error = findViewById(IdRes.question_group_4_error);
    this.question5Error = findViewById(IdRes.question_group_5_error);
    this.questionErrors = new View[]{question1Error, question2Error, question3Error, question4Error, question5Error};

    this.nameError = findViewById(IdRes.claim_user_name_error);
    this.emailError = findViewById(IdRes.email_error);
    this.descriptionError = findViewById(IdRes.claim_description_error);
    this.attachmentError =  findViewById(IdRes.attachment_image_error);
    this.attachmentButton = findViewById(IdRes.attachment_button);
    this.sendButton = findViewById(IdRes.send_button);

    findViewById(IdRes.attachment_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Picks from the internal image store, limited to image types; the chooser result comes
        // back to onActivityResult under request code 100.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        intent.setType("image/*");
        intent.putExtra("return-data", true);
        MissingPointsActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
      }
    });

    findViewById(IdRes.send_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean valid = validateForm();
        if(valid){
          submitClaim();
        }else{
          // The snackbar is anchored on the first question group only to find a parent view to
          // show in.
          Snackbar.make(MissingPointsActivity.this.questionGroup1, StringRes.claim_form_incomplete_error, Snackbar.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void hideProgress(){
    progressScreen.setVisibility(View.GONE);
  }

  private boolean validateForm(){

    // Resetting every marker first means fields fixed since the last tap lose their error on this
    // run.
    nameError.setVisibility(View.INVISIBLE);
    emailError.setVisibility(View.INVISIBLE);
    descriptionError.setVisibility(View.INVISIBLE);
    attachmentError.setVisibility(View.INVISIBLE);


    // Each check only lowers this flag and never returns early, so all failing fields are marked
    // together.
    boolean valid = true;

    if(TextUtils.isEmpty(nameInput.getText().toString())){
      nameError.setVisibility(View.VISIBLE);
      valid = false;
    }

    if(!AppUtils.isValidEmail(emailInput.getText().toString())){
      emailError.setVisibility(View.VISIBLE);
      valid = false;
    }

    if(TextUtils.isEmpty(descriptionInput.getText().toString())){
      descriptionError.setVisibility(View.VISIBLE);
      valid = false;
    }


    if(TextUtils.isEmpty(this.attachment)){
      attachmentError.setVisibility(View.VISIBLE);
      valid = false;
    }


    // Choosing the second option of any question rejects the claim
    boolean answersValid = true;
    // For each question, an error shows if neither option is checked. For example, five questions
    // answered with the first option give no errors, while one answered with the second option
    // leaves valid false and brings up the dialog below, on top of the caller's snackbar.
    for(int i = 0; i < questionGroups.length; i++){
      questionErrors[i].setVisibility(View.INVISIBLE);
      if(!isQuestionAnswered(i)){
        questionErrors[i].setVisibility(View.VISIBLE);
        valid = false;
      }
      if(((RadioButton)questionGroups[i].getChildAt(1)).isChecked()){
        answersValid = false;
        valid = false;
      }
    }


    // The dialog appears once per validation, however many questions chose the second option.
    if(!answersValid){
      new AlertDialog.Builder(MissingPointsActivity.this)
              .setMessage(StringRes.missing_points_claim_answers_error)
              .setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .create()
              .show();
    }

    return valid;
  }

  private void setupColors(){

    tintRadioGroup(questionGroup1);
    tintRadioGroup(questionGroup2);
    tintRadioGroup(questionGroup3);
    tintRadioGroup(questionGroup4);
    tintRadioGroup(questionGroup5);

    attachmentButton.setBackgroundColor(IxtarelSdk.getInstance().getConfirmButtonColor());
    sendButton.setBackgroundColor(IxtarelSdk.getInstance().getConfirmButtonColor());

    Drawable drawable = progressBar.getIndeterminateDrawable();
    DrawableCompat.setTint(drawable, IxtarelSdk.getInstance().getPrimaryColor());
  }

  /**
   * Assumes the first two children of each group are RadioButtons. The button tint needs API 21,
   * while the highlight color is set on all versions.
   */
  private void tintRadioGroup(RadioGroup radioGroup){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ((RadioButton)radioGroup.getChildAt(0)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getPrimaryColor()));
      ((RadioButton)radioGroup.getChildAt(1)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getPrimaryColor()));
    }
    ((RadioButton)radioGroup.getChildAt(0)).setHighlightColor(IxtarelSdk.getInstance().getPrimaryColor());
    ((RadioButton)radioGroup.getChildAt(1)).setHighlightColor(IxtarelSdk.getInstance().getPrimaryColor());
  }

  /**
   * A question counts as answered when either of its first two options is checked.
   */
  private boolean isQuestionAnswered(int i){
    return ((RadioButton) questionGroups[i].getChildAt(0)).isChecked() || ((RadioButton) questionGroups[i].getChildAt(1)).isChecked();
  }
}
