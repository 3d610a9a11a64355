package de.galrivio.sopas.communication.cola;

/**
 * Ein Telegram ist Grundbaustein eines Kommunikationsprotokolls. Damit werden die Befehle verschickt und die Antworten
 * empfangen.
 */
public abstract class Telegram {

    /**
     * @return Das Telegram selbst, castet dabei zum Telegram Format des CoLa Protokolls.
     */
    public CoLaTelegram toCola() {
        throw new IllegalStateException();
    }

    /**
     * @return Das Telegram selbst, castet dabei zum Telegram CoLa2 Format.
     */
    public CoLa2Telegram toCola2() {
        throw new IllegalStateException();
    }

    /**
     * @return Das Telegram selbst, castet dabei zum Telegram Format des Serial Link Protokolls.
     */
    public SerialLinkTelegram toSerialLink() {
        throw new IllegalStateException();
    }

    /**
     * @return Das Telegram selbst, castet dabei zum Telegram Format des IO Link Protokolls.
     */
    public IOLinkTelegram toIOLink() {
        throw new IllegalStateException();
    }

    /**
     * Telegram castet nicht zum Format des CoLa Protokolls.
     *
     * @return Conversion Success
     */
    public boolean isCola() {
        return false;
    }

    /**
     * Telegram castet nicht zum Format des Serial Link Protokolls.
     *
     * @return Conversion Success
     */
    public boolean isSerialLink() {
        return false;
    }

    /**
     * Telegram castet nicht zum Format des IO Link Protokolls.
     *
     * @return Conversion Success
     */
    public boolean isIOLink() {
        return false;
    }

    /**
     * Telegram castet nicht zum Format des CoLa2 Protokolls.
     *
     * @return Conversion Success
     */
    public boolean isCola2() {
        return false;
    }

}
