/*
 * An empty AppCompatActivity subclass with no behaviour of its own.
 */
package app.navdrawer;

import androidx.appcompat.app.AppCompatActivity;

public class DefaultNavActivity extends AppCompatActivity {
}
