package pro.dorlevia.ftl.euvic.core.database

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import pro.dorlevia.ftl.euvic.core.models.NfcModel

/**
 * Class used to save NFC codes dataBase model
 */
class NfcCodes : DbBase<NfcModel>("nfcDb", object : TypeToken<ArrayList<NfcModel>>() {}), INfcCodesDb
