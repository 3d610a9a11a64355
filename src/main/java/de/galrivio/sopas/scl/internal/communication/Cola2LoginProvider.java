package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2AuthException;
import de.galrivio.sopas.scl.internal.deviceapi.ICola2LoginProvider;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.util.logging.Logger;

/**
 * Executes the needed methods to perform a login.
 * 
 */
public class Cola2LoginProvider implements ICola2LoginProvider {

  /**
   * The {@link Logger} instance used for logging
   */
  private static final Logger LOG = Logger.getLogger(Cola2LoginProvider.class.getName());

  /**
   * The methodname of the setAccessMode in the DevDescr
   */
  protected static final String SET_ACCESSMODE = "SetAccessMode";

  /**
   * Used to return the success of the method.
   */
  protected static final String SET_ACCESSMODE_RET_SUCCESS = "success";

  /**
   * The name of the encrypted message of the device.
   */
  private static final String CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH = "encryptedMessage";

  /**
   * The name of the user level of the device.
   */
  private static final String CHANGE_PASSWORD_ARG_USERLEVEL = "userLevel";

  /**
   * The name of the success value of the device.
   */
  protected static final String CHANGE_PASSWORD_RET = "result";

  /**
   * The methodname of the changePassword method in the DevDescr
   */
  private static final String CHANGE_PASSWORD = "ChangePassword";

  /**
   * The methodname of the checkPassword in the DevDescr
   */
  private static final String CHECK_PASSWORD = "CheckPassword";

  /**
   * The methodname of the getChallenge in the DevDescr
   */
  private static final String GET_CHALLENGE = "GetChallenge";

  /**
   * The methodname of the setUserLevel method in the DevDescr
   */
  private static final String SET_USERLEVEL = "SetUserLevel";

  /**
   * The userlevel argument of the setUserlevel method in the DevDescr
   */
  private static final String SET_USERLEVEL_ARG_USERLEVEL = "userLevel";

  /**
   * The challenge response argument of the setUserlevel method in the DevDescr
   */
  private static final String SET_USERLEVEL_ARG_RESPONSE = "challengeResponse";

  /**
   * The result info of the setUserLevel method
   */
  protected static final String SET_USERLEVEL_RET = "result";

  /**
   * The success info of the checkPassword method
   */
  private static final String CHECK_PASSWORD_RET_SUCCESS = "bSuccess";

  /**
   * The user level identifier
   */
  private static final String CHECK_PASSWORD_ARG_USERLEVEL = "siUserLevel";

  /**
   * The password identifier
   */
  private static final String CHECK_PASSWORD_ARG_PASSWORD = "udiPassword";

  /**
   * The result info of the getChallenge method
   */
  protected static final String GET_CHALLENGE_RET_RESULT = "result";

  /**
   * The challenge identifier
   */
  protected static final String GET_CHALLENGE_RET_CHALLENGE = "challenge";

  /**
   * The password argument of the setAccessMode method in the DevDescr
   */
  public static final String SET_ACCESSMODE_ARG_PASSWORD = "Password";

  /**
   * The userlevel argument of the setAccessMode method in the DevDescr
   */
  public static final String SET_ACCESSMODE_ARG_USERLEVEL = "NewMode";

  /**
   * The name of the run method in the DevDescr
   */
  private static final String RUN = "Run";

  /**
   * The name of the success parameter in the device for the run method
   */
  private static final String RUN_RET_SUCCESS = "success";

  /**
   * The device of the connection this login is intended for.
   */
  protected final AbstractDeviceImpl m_device;

  /**
   * Creates a new instance.
   * 
   * @param device
   *          is the device this i'm running on.
   */
  public Cola2LoginProvider(AbstractDeviceImpl device) {
    m_device = device;
  }

  /**
   * {@inheritDoc} In addition calculates the MD5 checksum prior to sending the
   * message.
   */
  public boolean setAccessMode(DAUserLevel mode, String password) throws DAException {
    IDAMethod setAccessMethod = m_device.getMethod(SET_ACCESSMODE);
    /* if the efi doesn't support the setAccessMode method */
    if (setAccessMethod == null) {
      /* if i'm logging out i can go on */
      if (mode.equals(DAUserLevel.OPERATOR)) {
        return true;
      }
      return false;
    }

    IDANode args = setAccessMethod.createArgs();
    IDANode newModeNode = args.getChild(SET_ACCESSMODE_ARG_USERLEVEL);
    newModeNode.setNumber((byte) mode.intValue());
    if (password != null) {
      if (password.length() < 1) {
        args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(0);
      } else {
        args.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(Util.calcMD5(password));
      }
    }
    IDANode returnValues = setAccessMethod.invoke(args);
    /* Read result information */
    return returnValues.getChild(SET_ACCESSMODE_RET_SUCCESS).getBoolean();
  }

  /**
   * {@inheritDoc}
   */
  public boolean run() throws DAException {
    IDAMethod runMethod = m_device.getMethod(RUN);
    /* if the efi doesn't support the run method */
    if (runMethod == null) {
      return true;
    }

    IDANode args = runMethod.createArgs();
    IDANode returnValues = runMethod.invoke(args);
    /* Read result information */
    return returnValues.getChild(RUN_RET_SUCCESS).getBoolean();
  }

  /**
   * {@inheritDoc} . False if the method is not part of the DevDescr
   */
  public boolean hasCheckPassword() {
    return m_device.getMethod(CHECK_PASSWORD) != null;
  }

  /**
   * {@inheritDoc} . Does the MD5 checksum as well.
   */
  public boolean checkPassword(DAUserLevel level, String password) throws DAException {
    IDAMethod checkPwdMethod = m_device.getMethod(CHECK_PASSWORD);

    IDANode args = checkPwdMethod.createArgs();
    IDANode userLevelNode = args.getChild(CHECK_PASSWORD_ARG_USERLEVEL);
    userLevelNode.setNumber((byte) level.intValue());
    if (password != null) {
      if (password.length() < 1) {
        args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(0);
      } else {
        args.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(Util.calcMD5(password));
      }
    }
    IDANode returnValues = checkPwdMethod.invoke(args);
    if (returnValues == null) {
      LOG.warning("Login resulted in null. Will try to read the DeviceIdent and try again.");
      try {
        m_device.getVariable("DeviceIdent").read();
      } catch (DAException e) {
        LOG.severe("Exception while trying to read DeviceIdent during login. Will throw the exception away: "
            + e.getMessage());
      }
      returnValues = checkPwdMethod.invoke(args);
      if (returnValues == null) {
        throw new Cola2AuthException("The checkPassword request returned no result");
      }
    }

    /* Read result information */
    return returnValues.getChild(CHECK_PASSWORD_RET_SUCCESS).getBoolean();
  }

  /**
   * {@inheritDoc}
   */
  public short[] getChallenge(DAUserLevel level) throws DAException {
    IDAMethod getChallengeMethod = m_device.getMethod(GET_CHALLENGE);
    if (getChallengeMethod == null) {
      throw new Cola2AuthException("No getChallenge method found in device description");
    }

    IDANode args = getChallengeMethod.createArgs();

    IDANode returnValues = getChallengeMethod.invoke(args);

    IDANode resultNode = returnValues.getChild(GET_CHALLENGE_RET_RESULT);

    IDANode challengeNode = returnValues.getChild(GET_CHALLENGE_RET_CHALLENGE);
    IDAChoice resultChoice = resultNode.getChoice();
    switch (resultChoice.getValue()) {
    case 0:
      break; // ok - we got the message
    case 1:
      System.out.println(resultChoice.getLabel());
      throw new Cola2AuthException("This client is invalid for getChallenge");
    case 2:
      throw new Cola2AuthException("The getChallenge request was not accepted");
    }
    int dim = challengeNode.getArrayLength();

    short[] result = new short[dim];
    new ArrayHelper().getArrayValue(challengeNode, result, 0, dim);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public boolean setUserLevel(DAUserLevel level, short[] response) throws DAException {
    IDAMethod setUserLevelMethod = m_device.getMethod(SET_USERLEVEL);
    if (setUserLevelMethod == null) {
      throw new Cola2AuthException("No setUserlevel method found in device description");
    }

    IDANode args = setUserLevelMethod.createArgs();

    IDANode levelNode = args.getChild(SET_USERLEVEL_ARG_USERLEVEL).getChildren().get(0);
    IDAChoice levelChoice = levelNode.getChoiceAttributes().getEnum().getChoice(level.intValue());
    levelNode.setChoice(levelChoice);

    IDANode responseNode = args.getChild(SET_USERLEVEL_ARG_RESPONSE);
    ArrayHelper helper = new ArrayHelper();
    helper.setArrayValue(response, responseNode, 0, response.length);

    IDANode returnValues = setUserLevelMethod.invoke(args);
    IDANode resultNode = returnValues.getChild(SET_USERLEVEL_RET);

    IDAChoice resultChoice = resultNode.getChoice();

    switch (resultChoice.getValue()) {
    case 0:
      return true; // ok - we got the message
    case 1:
      throw new Cola2AuthException("This client is invalid for setUserLevel");
    case 2:
      throw new Cola2AuthException("The setUserlevel request was not accepted");
    case 3:
      throw new Cola2AuthException("The setUserlevel returned that the challenge is unknown");
    default:
      return false;
    }

  }

  /**
   * {@inheritDoc}
   */
  public boolean changePassword(DAUserLevel level, short[] passwd) throws DAException {
    IDAMethod changePwdMethod = m_device.getMethod(CHANGE_PASSWORD);
    if (changePwdMethod == null) {
      throw new Cola2AuthException("No changePassword method found in device description");
    }

    IDANode args = changePwdMethod.createArgs();

    IDANode levelNode = args.getChild(CHANGE_PASSWORD_ARG_USERLEVEL).getChildren().get(0);
    IDAChoice levelChoice = levelNode.getChoiceAttributes().getEnum().getChoice(level.intValue());
    levelNode.setChoice(levelChoice);

    IDANode messageNode = args.getChild(CHANGE_PASSWORD_ARG_ENCRYPTED_PASSWORD_HASH);
    messageNode.setArrayLength(passwd.length); // messageNode doesn't seem to be an array yet
    ArrayHelper helper = new ArrayHelper();
    helper.setArrayValue(passwd, messageNode, 0, passwd.length);

    IDANode returnValues = changePwdMethod.invoke(args);
    IDANode resultNode = returnValues.getChild(CHANGE_PASSWORD_RET);

    IDAChoice resultChoice = resultNode.getChoice();

    switch (resultChoice.getValue()) {
    case 0:
      return true; // ok - we got the message
    case 1:
      throw new Cola2AuthException("This client is invalid for setUserLevel");
    case 2:
      throw new Cola2AuthException("The setUserlevel request was not accepted");
    case 4:
      throw new Cola2AuthException("The password is not changeable for the given password");
    default:
      return false;
    }

  }

}
