/*
 * Shows a text field for a comment and returns its text to the caller. Accepting in the top bar
 * puts the text in the "comment" extra of the activity's own intent and finishes with result code
 * 1. Cancelling finishes with RESULT_CANCELED.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;

public class CommentActivity extends BaseActivity {

    public EditText comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        comment = findViewById(R.id.activity_comment_comment);

        MenuTopbar topbar = findViewById(R.id.activity_comment_topbar);
        topbar.init(getResources().getString(R.string.comment_activity_comment), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {

                // add extras
                Intent intent = getIntent();
                // The starting intent is reused as the result, so any extras it came with go back
                // along with the comment. The result code 1 used below equals RESULT_FIRST_USER,
                // not RESULT_OK (-1), so callers must check for 1.
                intent.putExtra("comment", comment.getText().toString());

                // set the result
                setResult(1, intent);

                // finish
                finish();


            }

            @Override
            public void cancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


    }
}
