// Stand-in for the ConvenientBanner library: gives the Holder that makes a banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
