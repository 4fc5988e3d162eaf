/*
 * Builds a LoginViewModel wired to the shared LoginRepository and UserRepository instances when a
 * ViewModelProvider asks for one. A requested class that is neither LoginViewModel nor one of its
 * supertypes is refused with IllegalArgumentException.
 */
package dk.velberel.bnet.viewmodels.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dk.velberel.bnet.repositories.login.implementation.LoginRepository
import dk.velberel.bnet.repositories.user.implementation.UserRepository

class LoginViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(LoginRepository.instance, UserRepository.instance) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
