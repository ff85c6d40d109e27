/*
 * Grid tile that, when tapped, opens RedeemItemActivity with type_key 6, using the owning
 * fragment's activity as the Intent context.
 */
package app.auth.fragments;

import android.content.Intent;

import app.account.models.GridTile;

import net.jalvitro.steampowers.activities.RedeemItemActivity;

public class CheapRedeemItem extends GridTile{

   /**
    * The owning fragment must be attached, because onClick reads its activity field.
    */
   public final RedeemPointsFragment fragment;

    public CheapRedeemItem(RedeemPointsFragment redeemPointsFragment, int image, String title) {
        super(image,title);
        this.fragment = redeemPointsFragment;
    }

    @Override
    public void onClick() {
        Intent i = new Intent(fragment.activity, RedeemItemActivity.class);
        i.putExtra("type_key", 6);
        fragment.startActivity(i);
    }
}
