/*
 * Builds lookup tables of countries, states and user types from server data arrays, and converts
 * user registration records in both directions between the server data type and the domain type.
 * The constructor fills the sorted country list and the user type list once. The id lookups and
 * convertDataUserRegistrationInfo then resolve ids against these tables and return null for ids
 * that are not present. The static conversion toward the server type needs no tables and scrambles
 * the finished record, while the reverse conversion descrambles before it reads any field.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.ma3.common.communication.common.UserInformationScrambler;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataCountry;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataState;
import com.sonyericsson.cs.ma3.common.data.userregistration.DataUserType;
import com.sonyericsson.cs.ma3.common.security.Crypt;
import com.sonyericsson.cs.ma3.common.security.Scrambler;
import com.velnenor.cs.ma.fc.core.user.Country;
import com.velnenor.cs.ma.fc.core.user.EmailAddress;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.State;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma.fc.core.user.UserRegistrationData;
import com.velnenor.cs.ma.fc.core.user.UserType;
import com.velnenor.cs.ma.fc.core.user.ZipCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Converts between legacy ma-user classes to new ma-core classes.
 *
 */
class UserDataConverter {

  /** Country data, sorted. */
  private final List<Country> aCountries;

  /** User type data. */
  private final List<UserType> aUserTypes;

  /** Name of the user type used for new users. */
  private final String aNewUserType;

  /**
   * Server kind 1 selects "Service Center" as the new-user type name; any other value, for example
   * 0 or 2, selects "USP User".
   */
  UserDataConverter(final int aServerKind, final DataCountry[] countries,
      final DataUserType[] userTypes) {

    if (aServerKind == 1) {
      aNewUserType = "Service Center";
    } else {
      aNewUserType = "USP User";
    }

    aCountries = new ArrayList<Country>();
    aUserTypes = new ArrayList<UserType>();

    // Each country's states are sorted and wrapped as an unmodifiable list before the country is
    // built, so callers cannot alter a country's states.
    for (final DataCountry dco : countries) {
      final String name = dco.aName;
      final long id = dco.aCountryId;
      final List<State> states = new ArrayList<State>();
      for (final DataState dst : dco.aStates) {
        states.add(new State(dst.aStateId, dst.aName));
      }
      Collections.sort(states);
      final List<State> uStates = Collections.unmodifiableList(states);
      final Country country = new Country(id, name, uStates);
      aCountries.add(country);
    }
    // Sorting follows the natural ordering of Country; the user types below keep their input
    // order.
    Collections.sort(aCountries);

    // User types are not sorted, so lookups by id return the first match in the server's array
    // order.
    for (final DataUserType dut : userTypes) {
      final String name = dut.aName;
      final long id = dut.aUserTypeId;
      final UserType userType = new UserType(id, name);
      aUserTypes.add(userType);
    }
  }

  /**
   * Returns all countries. The list is sorted.
   */
  List<Country> getCountries() {
    return aCountries;
  }

  List<UserType> getUserTypes() {
    return aUserTypes;
  }

  /**
   * Maps each domain field onto the server record; title and building are always empty strings and
   * lastUpdated is always 0. State is set only when present, and the password is encrypted with
   * Crypt only when one is given, so a record without a password leaves that field unset.
   */
  static DataUserRegistrationInfo convertNewUserRegDataToInfo(
      final UserRegistrationData regData) {
    final DataUserRegistrationInfo regInfo = new DataUserRegistrationInfo();
    regInfo.setFirstName(regData.getFirstName());
    regInfo.setLastName(regData.getLastName());
    regInfo.setUserName(regData.getUserName().getName());
    if (regData.getPwd() != null) {
      regInfo.setPassword(Crypt.cryptPassword(regData.getPwd().getPassword()));
    }
    regInfo.setEmail(regData.getEmail().getEmailAddress());
    regInfo.setOfficePhone(regData.getOfficePhone());
    regInfo.setMobilePhone(regData.getMobilePhone());
    regInfo.setTitle("");
    regInfo.setUserType(regData.getUserType().getId());
    regInfo.setCompany(regData.getCompanyName());
    regInfo.setStreet(regData.getStreet());
    regInfo.setZipCode(regData.getZipCode().getZipCode());
    regInfo.setCity(regData.getCityName());
    final State state = regData.getState();
    if (state != null) {
      regInfo.setState(state.getId());
    }
    regInfo.setCountry(regData.getCountry().getId());
    regInfo.setBuilding("");
    regInfo.setUserDescription(regData.getDescription());
    regInfo.setLastUpdated(0);

    // Scrambling happens last, after every field is set, so all copied values pass through it.
    UserInformationScrambler.scramble(regInfo, new Scrambler());
    return regInfo;
  }

  /**
   * Converts to new user info.
   */
  UserRegistrationData convertDataUserRegistrationInfo(final DataUserRegistrationInfo info,
      final Password uPassword) {
    // Descrambling must come before the field reads below, which expect the plain values.
    UserInformationScrambler.descramble(info, new Scrambler());
    final String firstName = info.getFirstName();
    final String lastName = info.getLastName();
    final UserName uName = new UserName(info.getUserName());
    final String emailStr = info.getEmail();
    // Email and zip code are wrapped only when the server gave a value; otherwise they stay null.
    EmailAddress email = null;
    if (emailStr != null) {
      email = new EmailAddress(emailStr);
    }
    final String officePhone = info.getOfficePhone();
    final String mobilePhone = info.getMobilePhone();
    final long lastUpd = info.getLastUpdated();
    final long userType = info.getUserType();
    final String company = info.getCompany();
    final String street = info.getStreet();
    final String zip = info.getZipCode();
    ZipCode zipCode = null;
    if (zip != null) {
      zipCode = new ZipCode(zip);
    }
    final String city = info.getCity();
    final long state = info.getState();
    final long country = info.getCountry();
    final String description = info.getUserDescription();

    // The password comes from the caller rather than from the record; state, country and user type
    // ids not found in the tables become null.
    return new UserRegistrationData(uName, uPassword, email, company,
        getCountry(country),
        getState(state), street, city, zipCode, firstName, lastName,
        officePhone, mobilePhone,
        description, getUserType(userType), lastUpd);
  }

  /**
   * Gets the country with the given id. Returns null if the country is not found.
   */
  Country getCountry(final long id) {
    for (final Country country : aCountries) {
      if (country.getId() == id) {
        return country;
      }
    }
    return null;
  }

  /**
   * Gets the state with the given id. Returns null if the state is not found.
   */
  State getState(final long id) {
    // States are searched across all countries in sorted order, so a state id resolves without
    // knowing its country, and the first match wins if ids repeat.
    for (final Country country : aCountries) {
      for (final State state : country.getStates()) {
        if (state.getId() == id) {
          return state;
        }
      }
    }
    return null;
  }

  /**
   * Gets the user type with the given id. Returns null if the user type is not found.
   */
  UserType getUserType(final long id) {
    for (final UserType userType : aUserTypes) {
      if (userType.getId() == id) {
        return userType;
      }
    }
    return null;
  }

  /**
   * Gets the user type for new users; the given name is not used. Returns null if the
   * user type is not found.
   */
  UserType getUserType(final String name) {
    // Compares each type's name with the name chosen in the constructor and returns the first
    // match.
    for (final UserType userType : aUserTypes) {
      if (aNewUserType.equals(userType.getName())) {
        return userType;
      }
    }
    return null;
  }
}
