/*
 * Shows the training screen: a title bar, two fixed images that open training lists for the user's
 * own brand, and a brand-specific block inflated from a ViewStub according to the logged-in user's
 * brand id. Every clickable image routes to onClick, which maps its id either to a training list
 * (a type code plus a brand id) or to a brand website in CommonWebActivity. The root view is built
 * once and cached across onCreateView calls, so the stub inflation and its listeners happen only
 * on the first call. The SPP block carries buttons for all three other brands, and each shares a
 * case with the matching button of that brand's own layout.
 */
package com.fentetor.kohler_salesman.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.TrainListActivity;
import com.fentetor.kohler_salesman.view.TitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_train)
public class TrainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Type codes are sent as strings under EXTRA_TYPE, so the list screen has to read them as
     * String extras, not ints.
     */
    private static final String TYPE_NEW = "1";
    private static final String TYPE_STAR = "2";
    private static final String TYPE_FAQ = "3";
    private static final String TYPE_CLIENT = "4";
    private static final String TYPE_SKILL = "5";
    private TitleBar titleBar;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;

    @ViewInject(R.id.iv_train_client_relations)
    private ImageView iv_train_client_relations;
    @ViewInject(R.id.iv_train_sale_skill)
    private ImageView iv_train_sale_skill;

    @ViewInject(R.id.view_stub)
    private ViewStub view_stub;
    /**
     * Cached root, kept across view destruction so that initView and the one-shot ViewStub inflate
     * run only once per fragment instance.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The base class produces the layout and the @ViewInject fields are expected to be set
            // by now; initView needs both, so it runs after this call.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            initView();
        } else {
            // A reused root may still be attached to the old container, and adding a view that
            // already has a parent throws, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView() {
        // The brand id picks the stub layout; a string switch throws on null, and an id matching
        // no case leaves the stub uninflated, with only the two fixed images clickable.
        String brandId = AppApplication.userModel.getBrand_id();
        switch (brandId) {
            case AppApplication.JD:
                // setLayoutResource has to come before inflate, which replaces the stub and can be
                // called only once; each branch then wires that layout's images to onClick.
                view_stub.setLayoutResource(R.layout.view_stub_jd);
                View jdView = view_stub.inflate();
                jdView.findViewById(R.id.iv_jd_banner).setOnClickListener(this);
                jdView.findViewById(R.id.iv_jd_new).setOnClickListener(this);
                jdView.findViewById(R.id.iv_jd_faq).setOnClickListener(this);
                jdView.findViewById(R.id.iv_jd_star).setOnClickListener(this);
                break;
            case AppApplication.NWD:
                view_stub.setLayoutResource(R.layout.view_stub_nwd);
                View nwdView = view_stub.inflate();
                nwdView.findViewById(R.id.iv_nwd_banner).setOnClickListener(this);
                nwdView.findViewById(R.id.iv_nwd_new).setOnClickListener(this);
                nwdView.findViewById(R.id.iv_nwd_faq).setOnClickListener(this);
                nwdView.findViewById(R.id.iv_nwd_star).setOnClickListener(this);
                break;
            case AppApplication.KL:
                view_stub.setLayoutResource(R.layout.view_stub_kl);
                View klView = view_stub.inflate();
                klView.findViewById(R.id.iv_kl_banner).setOnClickListener(this);
                klView.findViewById(R.id.iv_kl_new).setOnClickListener(this);
                klView.findViewById(R.id.iv_kl_faq).setOnClickListener(this);
                klView.findViewById(R.id.iv_kl_star).setOnClickListener(this);
                break;
            case AppApplication.SPP:
                view_stub.setLayoutResource(R.layout.view_stub_spp);
                View sppView = view_stub.inflate();
                // SPP wires twelve buttons: website, new, star and faq for each of KL, NWD and JD.
                sppView.findViewById(R.id.iv_spp_to_website_kl).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_to_website_nwd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_to_website_jd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_new_kl).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_new_nwd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_new_jd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_star_kl).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_star_nwd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_star_jd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_faq_kl).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_faq_nwd).setOnClickListener(this);
                sppView.findViewById(R.id.iv_spp_faq_jd).setOnClickListener(this);
                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, unlike initView, so the title bar and the two fixed
        // listeners are set again each time the cached root is returned.
        initTitleBar();
        initListener();
    }

    private void initListener() {
        iv_train_client_relations.setOnClickListener(this);
        iv_train_sale_skill.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(getActivity(), title_bar, "培训");
    }

    @Override
    public void onClick(View v) {
        // Ids from different stub layouts share cases; for example, iv_kl_faq and iv_spp_faq_kl
        // both call toTrainList("3", KL).
        switch (v.getId()) {
            case R.id.iv_train_client_relations:
                // The two fixed images pass the current user's brand id, while the stub buttons
                // pass a fixed brand constant.
                toTrainList(TYPE_CLIENT, AppApplication.userModel.getBrand_id());
                break;
            case R.id.iv_train_sale_skill:
                toTrainList(TYPE_SKILL, AppApplication.userModel.getBrand_id());
                break;
            case R.id.iv_kl_banner:
            case R.id.iv_spp_to_website_kl:
                // Banner and website buttons open a site in the web activity instead of a list.
                toWebsite("http://www.brand-one.example");
                break;
            case R.id.iv_kl_new:
            case R.id.iv_spp_new_kl:
                toTrainList(TYPE_NEW, AppApplication.KL);
                break;
            case R.id.iv_kl_faq:
            case R.id.iv_spp_faq_kl:
                toTrainList(TYPE_FAQ, AppApplication.KL);
                break;
            case R.id.iv_kl_star:
            case R.id.iv_spp_star_kl:
                toTrainList(TYPE_STAR, AppApplication.KL);
                break;
            case R.id.iv_jd_banner:
            case R.id.iv_spp_to_website_jd:
                toWebsite("http://www.brand-two.example");
                break;
            case R.id.iv_jd_new:
            case R.id.iv_spp_new_jd:
                toTrainList(TYPE_NEW, AppApplication.JD);
                break;
            case R.id.iv_jd_faq:
            case R.id.iv_spp_faq_jd:
                toTrainList(TYPE_FAQ, AppApplication.JD);
                break;
            case R.id.iv_jd_star:
            case R.id.iv_spp_star_jd:
                toTrainList(TYPE_STAR, AppApplication.JD);
                break;
            case R.id.iv_nwd_banner:
            case R.id.iv_spp_to_website_nwd:
                toWebsite("http://www.brand-three.example");
                break;
            case R.id.iv_nwd_new:
            case R.id.iv_spp_new_nwd:
                toTrainList(TYPE_NEW, AppApplication.NWD);
                break;
            case R.id.iv_nwd_faq:
            case R.id.iv_spp_faq_nwd:
                toTrainList(TYPE_FAQ, AppApplication.NWD);
                break;
            case R.id.iv_nwd_star:
            case R.id.iv_spp_star_nwd:
                toTrainList(TYPE_STAR, AppApplication.NWD);
                break;
        }
    }

    private void toWebsite(String url) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        // The address is passed under the WEB_URL key.
        intent.putExtra("WEB_URL", url);
        startActivity(intent);
    }

    private void toTrainList(String type, String brandId) {
        Intent intent = new Intent(getActivity(), TrainListActivity.class);
        // Type and brand id travel as String extras under EXTRA_TYPE and BRAND_ID.
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("BRAND_ID", brandId);
        startActivity(intent);
    }
}
