/*
 * Grid tile that starts RedeemItemActivity with type_key 2 when tapped, going through the fragment
 * that holds it.
 */
package app.auth.fragments;

import android.content.Intent;

import app.account.models.GridTile;

import net.jalvitro.steampowers.activities.RedeemItemActivity;

public class Tf2RedeemItem extends GridTile {

    /**
     * onClick builds the Intent from this fragment's activity field, set in its onAttach.
     */
    public final RedeemPointsFragment fragment;

    public Tf2RedeemItem(RedeemPointsFragment redeemPointsFragment, int image, String title) {
        super(image, title);
        fragment = redeemPointsFragment;
    }

    @Override
    public void onClick() {
        Intent i = new Intent(fragment.activity, RedeemItemActivity.class);
        i.putExtra("type_key", 2);
        fragment.startActivity(i);
    }

}
