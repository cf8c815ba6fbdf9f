/*
 * Collects a role's name, gender and description, then sends them through
 * CreateRoleViewModel.customRoleCreate. A loading dialog covers the request. Either the result
 * observer or the error observer dismisses it. A non-null result closes the screen. A null result
 * or an error toasts a failure and keeps the form for another try.
 */
package com.torrara.archive.ui.activity.square

import androidx.core.content.ContextCompat
import com.torrara.archive.R
import com.torrara.archive.common.base.BaseActivity
import com.torrara.archive.common.utils.ToastUtil
import com.torrara.archive.databinding.ActivityCreateRoleBinding
import com.torrara.archive.viewmodel.square.CreateRoleViewModel

/**
 * Creates an own role from a name, a gender and a description; it then shows in "my roles".
 */
class CreateRoleActivity : BaseActivity<ActivityCreateRoleBinding, CreateRoleViewModel>() {

    /** 0 is male and 1 female, as AIDetailsData.gender. */
    private var gender = 1

    override fun getViewBinding(): ActivityCreateRoleBinding {
        return ActivityCreateRoleBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CreateRoleViewModel> {
        return CreateRoleViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // A null result counts as failure, same as an error.
        viewModel.customRoleCreateResult.observe(this) {
            loadingDialog.dismiss()
            if (it != null) {
                ToastUtil.showMessage("创建成功")
                finish()
            } else {
                ToastUtil.showMessage("创建失败")
            }
        }
        // Any error state from the view model is shown as a creation failure.
        viewModel.errorState.observe(this) {
            loadingDialog.dismiss()
            ToastUtil.showMessage("创建失败")
        }
    }

    override fun initData() {
        super.initData()
        // Paints the buttons for the starting value 1, so the form opens with female chosen.
        selectGender(gender)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.boy.setOnClickListener { selectGender(0) }
        binding.girl.setOnClickListener { selectGender(1) }
        binding.submit.setOnClickListener {
            val name = binding.name.text.toString().trim()
            val description = binding.description.text.toString().trim()
            // The name is checked before the description, so only the first missing field is
            // reported.
            if (name.isEmpty()) {
                ToastUtil.showMessage("请输入角色名称")
                return@setOnClickListener
            }
            if (description.isEmpty()) {
                ToastUtil.showMessage("请输入角色描述")
                return@setOnClickListener
            }
            // Shown only after both checks pass; both observers above dismiss it.
            loadingDialog.show()
            viewModel.customRoleCreate(name, gender, description)
        }
    }

    private fun selectGender(value: Int) {
        gender = value
        // Exactly one button is highlighted: 0 lights boy, 1 lights girl.
        binding.boy.setBackgroundColor(ContextCompat.getColor(this, if (value == 0) R.color.screens_a_gender_true else R.color.screens_a_gender_false))
        binding.girl.setBackgroundColor(ContextCompat.getColor(this, if (value == 1) R.color.screens_a_gender_true else R.color.screens_a_gender_false))
    }
}
