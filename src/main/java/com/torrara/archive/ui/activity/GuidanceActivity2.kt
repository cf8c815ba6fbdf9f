/*
 * Finishes onboarding using the gender and tag ids passed from GuidanceActivity1. Both buttons
 * store the gender and the guidance flag, submit the guide and open MainActivity before finishing.
 * The skip button sends empty texts, and the next button sends the two text fields. A submit
 * result that arrives before the activity is gone also starts MainActivity.
 */
package com.torrara.archive.ui.activity

import android.content.Intent
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.SpUtil
import com.torrara.archive.databinding.ActivityGuidance2Binding
import com.torrara.archive.viewmodel.GuidanceViewModel

class GuidanceActivity2 : BaseActivity<ActivityGuidance2Binding, GuidanceViewModel>() {

    private var gender = 0
    private var tagIds: List<Int> = emptyList()

    override fun getViewBinding(): ActivityGuidance2Binding = ActivityGuidance2Binding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<GuidanceViewModel> = GuidanceViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // Starts MainActivity without the first extra, unlike the two buttons.
        viewModel.guideSubmitResult.observe(this) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // Defaults to 0 when the extra is absent.
        gender = intent.getIntExtra("gender", 0)
        // Non-Int elements are dropped, and a missing or non-list extra gives an empty list.
        tagIds = (intent.getSerializableExtra("tagIds") as? ArrayList<*>)
            ?.mapNotNull { it as? Int }
            ?: emptyList()
    }

    override fun initClick() {
        super.initClick()
        // Submits the gender and tags with both text fields left empty.
        binding.jumpBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmit(
                gender,
                tagIds,
                "",
                "",
                "2"
            )
            startActivity(Intent(this, MainActivity::class.java).putExtra("first", 1))
            finish()
        }
        // Sends the character and hobby text as typed, even when they are blank.
        binding.nextBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmit(
                gender,
                tagIds,
                binding.characterText.text.toString(),
                binding.hobbyText.text.toString(),
                "3"
            )
            startActivity(Intent(this, MainActivity::class.java).putExtra("first", 1))
            finish()
        }
    }
}
