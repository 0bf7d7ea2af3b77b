/*
 * Signs the user in through the site. It reads the form, posts the app key, username and password
 * to login.php, and on success copies the user's details and the typed password into the "main"
 * preferences. It then starts loading the lookups, opens HomeActivity and closes itself. Any
 * refusal or failure from the site goes to showMessage.
 */
package co.uk.brinoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign in: the site checks the username and password, and the user's details go into the "main"
 * preferences that the other screens read.
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rotateAdverts();
        findViewById(R.id.btnSignIn).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // The password is read once, on the tap, so the callback stores exactly what was sent even
        // if the field changes while the request is in flight.
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("appkey", AppController.getInstance().appkey);
        params.put("username", ((EditText) findViewById(R.id.username)).getText().toString());
        params.put("password", password);

        AppController.getInstance().post("login.php", params, obj -> {
            SharedPreferences.Editor e = getSharedPreferences("main", MODE_PRIVATE).edit();
            for (String key : new String[]{"userid", "realname", "userlogin", "email", "token"}) {
                // getString throws if the reply lacks any of these keys. AppController.post then
                // reports the exception, and because apply below is never reached, none of these
                // edits are saved.
                e.putString(key, obj.getString(key));
            }
            // HomeActivity signs into the site's pages with userlogin and password
            e.putString("password", password);
            e.apply();

            // apply updates the in-memory preferences at once, so the token that getLookups sends
            // through tokenParams is the one just stored.
            AppController.getInstance().getLookups();
            startActivity(new Intent(this, HomeActivity.class));
            // finish keeps Back on the home screen from returning to the sign-in form.
            finish();
        }, this::showMessage);
    }
}
