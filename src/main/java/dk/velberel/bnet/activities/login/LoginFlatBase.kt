package dk.velberel.bnet.activities.login

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the login screen (NewLoginActivity).
 */
abstract class LoginFlatBase : AppCompatActivity()
