package st.obrotro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The contact screen: its title and the contact text.
 */
public class Contact extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }
}
