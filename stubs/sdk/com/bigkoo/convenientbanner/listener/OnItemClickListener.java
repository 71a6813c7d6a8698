// Stand-in for the ConvenientBanner library: told the position of the banner page clicked.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
