/*
 * Builds CoLa telegrams restricted to the PE and PX commands. Every constructor ends in the
 * hub-address constructor, which passes the address and command to CoLaTelegram and then asserts
 * that the command is PE or PX.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;

public final class AsyncPollingTelegram extends CoLaTelegram
  {

  public AsyncPollingTelegram(Command command)
    {
    this((HubAddress)null, command);
    }

  // dummy is not used
  public AsyncPollingTelegram(int dummy, Command command)
    {
    this((HubAddress)null, command);
    }

  AsyncPollingTelegram(AsyncPollingTelegram telegram, HubAddress hubAddr)
    {
    this(hubAddr, telegram.m_command);
    }

  AsyncPollingTelegram(HubAddress hubAddr, Command command)
    {
    super(hubAddr, command);
    Assert.evalAssertion(command == Command.PE || command == Command.PX, "command must be either PE or PX");
    }

  }
