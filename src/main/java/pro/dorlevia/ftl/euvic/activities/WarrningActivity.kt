/*
 * Shows the warning held in AppLogic.instance.selectedWarrning, with its title, message and date.
 * The OK button and the back key both go through onOkClick, which marks the warning read, saves
 * it, may queue a status for sync, and then closes the screen.
 */
package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.core.logic.AppLogic
import pro.dorlevia.ftl.euvic.core.logic.StatusLogic
import pro.dorlevia.ftl.euvic.core.models.enums.WarningStatus
import pro.dorlevia.ftl.euvic.core.models.enums.WarningType

class WarrningActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)
        onCreated()
        setTitle(getString(R.string.powiadomienia))
        findViewById<TextView>(R.id.activity_warning_title).text = AppLogic.instance.selectedWarrning.title
        // An empty warning title falls back to the generic warning string.
        if(findViewById<TextView>(R.id.activity_warning_title).text == "")
            findViewById<TextView>(R.id.activity_warning_title).text = getString(R.string.uwaga)
        findViewById<TextView>(R.id.activity_warning_description).text = AppLogic.instance.selectedWarrning.message
        findViewById<TextView>(R.id.activity_warning_date).text = AppLogic.instance.selectedWarrning.date
        findViewById<Button>(R.id.activity_warning_ok_button).setOnClickListener { onOkClick() }
    }

    private fun onOkClick() {
        AppLogic.instance.selectedWarrning.isReaded = true
        AppLogic.instance.selectedWarrning.status =  WarningStatus.READED.value
        AppMain.instance.warrningDb.saveDb()
        // Plain notifications are only marked read locally; other warning types also register a
        // read status through StatusLogic for sync.
        if (AppLogic.instance.selectedWarrning.type != WarningType.NOTIFICATION.type) {
            StatusLogic.registerStatusWithSync(StatusLogic.buildWarningReaded(AppLogic.instance.selectedWarrning.id))
        }
        // The base class back handling is called directly, because the override below would loop
        // back into this method.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        onOkClick()
    }
}
