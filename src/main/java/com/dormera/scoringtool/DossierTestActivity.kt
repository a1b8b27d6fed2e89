/*
 * Hosts a test screen whose buttons open activities from the dossier and form-collect libraries.
 * onCreate sets the layout, findView binds the TextView fields, and initListener attaches the
 * click handlers. That order matters because the handlers read lateinit fields, which throw if
 * read before they are assigned. Every handler first calls LimitClickUtil.isFastCLick with a hash
 * code key and returns without acting when it reports true, so quick repeat taps are dropped. The
 * dossier button builds an STUserBean from one of two embedded JSON strings, picked by AppConfig.
 */
package com.dormera.scoringtool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.bedside.view.DossierStrokeEntitiesActivity
import com.dormera.lib_dossier.home.view.DossierProjectSelectActivity
import com.dormera.lib_dossier.patient.view.DossierPatientEntitiesActivity
import com.dormera.lib_form_collect.collect.view.CollectActivity
import com.dormera.lib_form_collect.test.view.CustomSingleFormCollectTestActivity
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.util.LimitClickUtil

class DossierTestActivity : AppCompatActivity() {
    /**
     * Each view field is lateinit and assigned only in findView, so reading one before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tvToCollectForm: TextView

    private lateinit var tvToSingleCollectForm: TextView

    private lateinit var tvToDossier: TextView

    private lateinit var tvToDossierCreatePatient: TextView

    private lateinit var btnBedsideCollect: TextView

    private lateinit var tvToDossierPatientDetail: TextView

    private lateinit var tvToDossierBedsideEntities: TextView

    /**
     * Gson parses this JSON into STUserBean when AppConfig.isUseOnlineConfig() returns false.
     * userInfoJson_online below is used when it returns true. The two differ in the userinfo
     * account, name, uuName and uuCode values.
     */
    private val userInfoJson = "{\"userinfo\":{\n" +
            "      \"id\": \"b3a66085-4d59-49ed-867b-dbca9a17350e\",\n" +
            "      \"account\": \"demo-user-01\",\n" +
            "      \"name\": \"demo-user-01\",\n" +
            "      \"uuName\": \"Example Org One\",\n" +
            "      \"mobile\": \"10000000000\",\n" +
            "      \"email\": \"user@mail.example\",\n" +
            "      \"uuCode\": \"00092\"\n" +
            "    },\"username\":\"b3a66085-4d59-49ed-867b-dbca9a17350e\",\"_sessionId\":\"YOUR_SESSION_ID\"}"

    private val userInfoJson_online = "{\"userinfo\":{\n" +
            "      \"id\": \"b3a66085-4d59-49ed-867b-dbca9a17350e\",\n" +
            "      \"account\": \"demo-user-02\",\n" +
            "      \"name\": \"demo-user-02\",\n" +
            "      \"uuName\": \"Example Org Two\",\n" +
            "      \"mobile\": \"10000000000\",\n" +
            "      \"email\": \"user@mail.example\",\n" +
            "      \"uuCode\": \"00453\"\n" +
            "    },\"username\":\"b3a66085-4d59-49ed-867b-dbca9a17350e\",\"_sessionId\":\"YOUR_SESSION_ID\"}"

    companion object {
        /**
         * Launches this activity with an explicit Intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, DossierTestActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be in place before findView, because findViewById looks up these ids
        // in the inflated content view.
        setContentView(R.layout.activity_dossier_test)
        findView()
        initListener()
    }

    private fun findView() {
        tvToCollectForm = findViewById(R.id.tv_to_collect_form)
        tvToSingleCollectForm = findViewById(R.id.tv_to_single_collect_form)
        tvToDossier = findViewById(R.id.tv_to_dossier)
        tvToDossierCreatePatient = findViewById(R.id.tv_to_dossier_create_patient)
        btnBedsideCollect = findViewById(R.id.btn_bedside_collect)
        tvToDossierPatientDetail = findViewById(R.id.tv_to_dossier_patient_detail)
        tvToDossierBedsideEntities = findViewById(R.id.tv_to_dossier_bedside_entities)
    }

    private fun initListener() {
        tvToCollectForm.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
            CollectActivity.start(this)
        }

        tvToSingleCollectForm.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
            CustomSingleFormCollectTestActivity.start(this)
        }

        tvToDossier.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(tvToDossier.hashCode())) return@setOnClickListener
            // A new Gson instance parses the chosen JSON on each accepted click. The parsed bean
            // and the flag true are passed to DossierProjectSelectActivity.start.
            val userBean: STUserBean = if(AppConfig.isUseOnlineConfig()){
                Gson().fromJson(userInfoJson_online, STUserBean::class.java)
            }else{
                Gson().fromJson(userInfoJson, STUserBean::class.java)
            }
            DossierProjectSelectActivity.start(this@DossierTestActivity, userBean, true)
        }

        // Only the click throttle runs here; no action is bound to this button
        tvToDossierCreatePatient.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
        }

        btnBedsideCollect.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
            // Starts the store-entity collect screen for a result, passing three fixed strings in
            // this order. The third string is the same "S02" value the bedside entities button
            // passes.
            DossierStoreEntityCollectActivity.startForResult(
                this@DossierTestActivity,
                "e5cae553-4409-4a2c-976b-dbdef4aed70b",
                "00104022-2766-0706-0000-ffffffff0000",
                "S02"
            )
        }

        tvToDossierPatientDetail.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
            // Opens the patient entities screen for one fixed id string, with this activity as the
            // context.
            DossierPatientEntitiesActivity.start(this, "0010c05f-2666-0706-0000-ffffffff0000")
        }

        tvToDossierBedsideEntities.setOnClickListener { view ->
            if(LimitClickUtil.isFastCLick(view.hashCode())) return@setOnClickListener
            // Opens the stroke entities screen with the same "S02" value given to the bedside
            // collect call above.
            DossierStrokeEntitiesActivity.start(this, "S02")
        }


    }
}
