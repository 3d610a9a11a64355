/*
 * Probes devices by trying candidate connection settings on worker threads. scan expands each
 * requested target and drops unwanted dialect variants. It groups the rest by connection
 * properties and removes excluded groups. It then repeatedly takes one candidate from each of up
 * to threadCount groups and runs them in parallel through scanBranch. A successful candidate's
 * dialect becomes the preferred one that ColaDialectComparator puts first in later rounds. A
 * success or error for a connection skips that connection's remaining candidates. Results,
 * progress and packet traffic reach registered listeners through m_listenerSupport.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SopasScanner implements IScanner {

    /**
     * Orders connection properties by walking the union of both key sets in sorted order and
     * comparing the String values. A key missing on one side sorts that side first, and the first
     * difference decides. As the TreeMap comparator in scan, it also defines which keys count as
     * the same group, so every value must be a String or the cast fails.
     */
    private static final class ConnectInfoComparator implements Comparator<ConnectInfo> {

        @Override
        public int compare(ConnectInfo arg0, ConnectInfo arg1) {
            Collection<String> keys = new TreeSet<String>(arg0.keySet());
            keys.addAll(arg1.keySet());
            for (String key : keys) {
                final String value0 = (String) arg0.get(key);
                final String value1 = (String) arg1.get(key);
                if (value0 == null || value1 == null) {
                    if (value0 != value1) {
                        return value0 == null ? -1 : 1;
                    }
                    continue;
                }
                final int c = value0.compareTo(value1);
                if (c != 0) {
                   return c;
                }
            }
            return 0;
        }

    }

    /**
     * Sorts candidates so that the preferred dialect comes first and the rest follow by their
     * numeric dialect code.
     */
    private static final class ColaDialectComparator implements Comparator<ScanInfo> {

        private final int m_preferredDialect;

        public ColaDialectComparator(int preferredDialect) {
            m_preferredDialect = preferredDialect;
        }

        @Override
        public int compare(ScanInfo a, ScanInfo b) {
            final int dialect0 = resolve(a);
            final int dialect1 = resolve(b);
            // The preferred code is mapped to 0, below every other code. With preferred DIALECT_B
            // (2), the codes A=1, B=2, AB=3 become 1, 0, 3, giving the order B, A, AB. With the
            // initial DIALECT_NONE (4), targets without a dialect come first, then A, B, AB.
            final int p0 = dialect0 == m_preferredDialect ? 0 : dialect0;
            final int p1 = dialect1 == m_preferredDialect ? 0 : dialect1;
            return p0 - p1;
        }

    }

    /**
     * Dispatches scan events to ScannerListener instances; plain IScannerListener objects are
     * wrapped in adapters so both kinds share one list.
     */
    private static final class ScannerListenerSupport extends ListenerSupport<ScannerListener> {

        /**
         * Forwards only progress and result events to the wrapped listener; a null delegate makes
         * both calls do nothing.
         */
        private static final class ScannerListenerAdapter extends ScannerListener {

            private final IScannerListener m_delegate;

            public ScannerListenerAdapter(IScannerListener delegate) {
                m_delegate = delegate;
            }

            public IScannerListener getDelegate() {
                return m_delegate;
            }

            @Override
            public void progress(int progress) {
                IScannerListener delegate = m_delegate;
                if (delegate != null) {
                    delegate.progress(progress);
                }
            }

            @Override
            public void reportResult(IScanResult result) {
                IScannerListener delegate = m_delegate;
                if (delegate != null) {
                    delegate.reportResult(result);
                }
            }

        }

        void addScannerListener(IScannerListener listener) {
            ScannerListener adapter = new ScannerListenerAdapter(listener);
            addListener(adapter);
        }

        void removeScannerListener(IScannerListener listener) {
            for (ScannerListener cur : getListeners()) {
                if (cur instanceof ScannerListenerAdapter) {
                    ScannerListenerAdapter adapter = (ScannerListenerAdapter) cur;
                    // Matches by identity of the wrapped delegate and removes only the first
                    // matching adapter, so a listener added twice needs two removals.
                    if (adapter.getDelegate() == listener) {
                        removeListener(adapter);
                        break;
                    }
                }
            }
        }

        /**
         * Each fire method walks the array from getListenerArray and casts every entry to
         * ScannerListener; an exception thrown by one listener stops delivery to the listeners
         * after it.
         */
        void reportResult(IScanResult result) {
            Object[] listeners = getListenerArray();
            for (int i = 0; i < listeners.length; i++) {
                ScannerListener listener = (ScannerListener) listeners[i];
                listener.reportResult(result);
            }
        }

        void progress(int progress) {
            Object[] listeners = getListenerArray();
            for (int i = 0; i < listeners.length; i++) {
                ScannerListener listener = (ScannerListener) listeners[i];
                listener.progress(progress);
            }
        }

        void reportSentPacket(ConnectInfo info, ByteBuffer buffer) {
            Object[] listeners = getListenerArray();
            for (int i = 0; i < listeners.length; i++) {
                ScannerListener listener = (ScannerListener) listeners[i];
                listener.reportSentPacket(info, buffer);
            }
        }

        void reportReceivedPacket(ConnectInfo info, ByteBuffer buffer) {
            Object[] listeners = getListenerArray();
            for (int i = 0; i < listeners.length; i++) {
                ScannerListener listener = (ScannerListener) listeners[i];
                listener.reportReceivedPacket(info, buffer);
            }
        }

    }

    /**
     * Runs one scan procedure call for one candidate on its own thread.
     */
    private class ScannerThread extends Thread {

        /**
         * Stays null until run finishes; scanBranch reads it only after join, which makes the
         * write visible to the joining thread.
         */
        private IScanResult m_result;

        private ConnectInfo m_connectInfo;

        private final IScanProcedure m_innerScanProcedure;

        public IScanResult getResult() {
            return m_result;
        }

        ScannerThread(ConnectInfo connectInfo, IScanProcedure scanProcedure) {
            m_connectInfo = connectInfo;
            m_innerScanProcedure = scanProcedure;
            m_result = null;
        }

        @Override
        public void run() {
            LOG.log(Level.FINER, "start scanning for" + m_connectInfo);
            // The PacketListener tags every sent and received packet with this candidate's
            // connection info, so scanner listeners get packet callbacks on this worker thread.
            m_result = m_innerScanProcedure.scan(m_connectInfo, new PacketListener(m_connectInfo));
            LOG.log(Level.FINER, "finish scanning for" + m_connectInfo);
        }

    }

    private final class PacketListener extends PacketConnectionListener {

        private final ConnectInfo m_connectInfo;

        public PacketListener(ConnectInfo connectInfo) {
            m_connectInfo = connectInfo;
        }

        @Override
        public void sendingPacket(ByteBuffer packet) {
            m_listenerSupport.reportSentPacket(m_connectInfo, packet);
        }

        @Override
        public void receivingPacket(ByteBuffer packet) {
            m_listenerSupport.reportReceivedPacket(m_connectInfo, packet);
        }

    }

    /**
     * Dialect codes produced by resolve. Their numeric order is the fallback sort order in
     * ColaDialectComparator, so changing a value changes which candidate is tried first.
     */
    private static final int DIALECT_NONE = 4;
    private static final int DIALECT_A = 1;
    private static final int DIALECT_B = 2;
    private static final int DIALECT_AB = 3;
    private static final int DIALECT_BA = 5;

    /**
     * Delay in milliseconds between starting consecutive worker threads in scanBranch.
     */
    private static final long THREAD_START_OFFSET = 50;

    private static final Logger LOG = Logger.getLogger(SopasScanner.class.getName());

    /**
     * Keys that identify one connection; candidates that agree on these share a group, whatever
     * their dialect or other settings.
     */
    private static final Collection<String> SIGNIFICANT_COMMINFO_PROPERTIES;

    static {
        Collection<String> fields = new HashSet<String>();
        fields.add("IP_ADDRESS");
        fields.add("TCP_PORT");
        fields.add("PORTNAME");
        fields.add("USB_DEVICEPATH");
        fields.add("COLA_PROTOCOL");
        SIGNIFICANT_COMMINFO_PROPERTIES = Collections.unmodifiableCollection(fields);
    }

    /**
     * Written by scanBranch after each success and read when sorting each group in the next round,
     * so later connections try the last working dialect first.
     */
    private int m_preferredDialect = DIALECT_NONE;

    private final IScanProcedure m_scanProcedure;

    private final ScannerListenerSupport m_listenerSupport;

    SopasScanner(IScanProcedure scanProcedure) {
        m_scanProcedure = scanProcedure;
        m_listenerSupport = new ScannerListenerSupport();
    }

    @Override
    public void scan(ScanInfo[] scanInfo, int threadCount) {
        scan(scanInfo, new ScanInfo[0], threadCount);
    }

    @Override
    public void scan(ScanInfo[] scanInfo, ScanInfo[] excludeConnections, int threadCount) {
        LOG.log(Level.FINE, "starting scan with"
                + "\nscanInfo = " + Arrays.toString(scanInfo)
                + "\nexcludeConnections = " + Arrays.toString(excludeConnections)
                + "\nmaxParallelScans = " + threadCount);

        // ScanInfoResolver.expand turns each requested target into the concrete candidates to try.
        List<ScanInfo> resolvedScanInfo = new ArrayList<ScanInfo>();
        for (ScanInfo info : Arrays.asList(scanInfo)) {
            resolvedScanInfo.addAll(ScanInfoResolver.expand(info));
        }
        // Filtering happens before grouping so removed variants never count toward the progress
        // total.
        removeColaBADialect(resolvedScanInfo);
        ftdiSupport(resolvedScanInfo);
        // Groups are keyed by the significant properties only and ordered by
        // ConnectInfoComparator, which also fixes the order in which groups are visited below.
        Map<ConnectInfo, List<ScanInfo>> groups = new TreeMap<ConnectInfo, List<ScanInfo>>(new ConnectInfoComparator());
        for (ScanInfo info : resolvedScanInfo) {
            ConnectInfo significantProperties = extractSignificantProperties(info);
            if (!groups.containsKey(significantProperties)) {
                groups.put(significantProperties, new ArrayList<ScanInfo>());
            }
            groups.get(significantProperties).add(info);
        }

        // Exclusions are expanded the same way. Each expanded exclusion drops the whole group for
        // its connection and reports every dropped candidate as EXCLUDED; an exclusion with no
        // matching group reports nothing.
        for (ScanInfo excludeConnect : Arrays.asList(excludeConnections)) {
            for (ScanInfo exclude : ScanInfoResolver.expand(excludeConnect)) {
                List<ScanInfo> removeList = groups.remove(extractSignificantProperties(exclude));
                reportRemoved(removeList, IScanResult.EXCLUDED);
            }
        }
        LOG.log(Level.FINER, "resolved scanInfo: " + groups);

        // Total taken after exclusions, so progress counts only candidates still scheduled; with
        // zero candidates the loop never runs.
        final int n = sizeOf(groups);
        while (!groups.isEmpty()) {
            Iterator<List<ScanInfo>> iter = groups.values().iterator();
            List<ScanInfo> scanGroup = new ArrayList<ScanInfo>();
            // Takes one candidate from each of the first threadCount groups in comparator order.
            // threadCount must be at least 1, or no candidate is taken and the groups never
            // shrink.
            for (int i = 0; i < threadCount && iter.hasNext(); i++) {
                List<ScanInfo> cur = iter.next();
                // Sorted on every round because m_preferredDialect may have changed in the
                // previous round; the head of the list is the candidate taken.
                Collections.sort(cur, new ColaDialectComparator(m_preferredDialect));
                ScanInfo first = cur.remove(0);
                scanGroup.add(first);
                if (cur.isEmpty()) {
                    // Emptied groups leave the map so the loop ends once every candidate is taken
                    // or skipped.
                    iter.remove();
                }
            }
            // scanBranch may also remove whole groups, for connections that answered with success
            // or error.
            scanBranch(scanGroup, groups);

            // Share of candidates no longer pending. For example, n = 10 with 4 left gives 1 - 0.4
            // = 0.6, and progress 60.
            final float p = 1.0f - (float) sizeOf(groups) / (float) n;
            final int progress = (int) (p * 100.0f);
            m_listenerSupport.progress(progress);
            // scanBranch restores the interrupt flag when it is interrupted, which ends the scan
            // here after progress is reported.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        LOG.log(Level.FINE, "FInished scan.");
    }

    /**
     * Removes all scan targets that use the CoLa BA dialect.
     *
     * @param srcScanInfo scan targets, modified in place
     */
    private static void removeColaBADialect(List<ScanInfo> srcScanInfo) {
        for (Iterator<ScanInfo> iter = srcScanInfo.iterator(); iter.hasNext(); ) {
            ScanInfo scanTarget = iter.next();
            // resolve returns DIALECT_BA when framing is CoLa A and serialization is CoLa B.
            int dialectCode = resolve(scanTarget);
            if ( dialectCode == DIALECT_BA) {
                iter.remove();
            }
        }
    }

    /**
     * Adjusts USB candidates whose device path matches one of two fixed patterns; entries without
     * the USB comm server variant, or with a null or empty path, are left as they are. Removals
     * and additions are collected first and applied after the loop so the list is not changed
     * while it is iterated.
     */
    private static void ftdiSupport(List<ScanInfo> infoList) {
        List<ScanInfo> downscale = new ArrayList<ScanInfo>();
        List<ScanInfo> upscale = new ArrayList<ScanInfo>();
        for (ScanInfo cur : infoList) {
            Object commServer = cur.get("COMMSERVER_VARIANT");
            if ("USB".equals(commServer)) {
                String device = (String) cur.get("USB_DEVICEPATH");
                if (device == null || device.isEmpty()) {
                    continue;
                }
                // FTDI adapter: drop the CoLa A variants, scan the others in half duplex mode
                if (device.startsWith("\\\\?\\usb#vid_403&pid_6001#")
                        && device.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK MAIHAK}#{Schnittstellenadapter}")) {
                    ScanInfo fld = cur;
                    boolean isCoLaA = CoLaDialect.COLA_A.getName().equals(fld.get("FRAMING_DIALECT"));
                    boolean isSerializationCoLaA = CoLaDialect.COLA_A.getName().equals(fld.get("SERIALIZATION_DIALECT"));
                    // For the first pattern, every matching candidate is removed. Those that use
                    // CoLa A in neither framing nor serialization are replaced by a copy derived
                    // with half duplex mode.
                    if (isCoLaA || isSerializationCoLaA) {
                        downscale.add(fld);
                    } else {
                        downscale.add(fld);
                        fld = fld.derive("DUPLEX_MODE", DuplexMode.HALF.getName());
                        upscale.add(fld);
                    }
                }

                // VCP device: drop the CoLa B variants
                if (device.startsWith("\\\\?\\usb#vid_19a2&pid_500#")
                        && device.endsWith("{36fc9e60-c465-11cf-8056-444553540000}#{SICK AG}#{LMS500 VCP Device}")) {
                    ScanInfo fld = cur;
                    boolean isCoLaB = CoLaDialect.COLA_B.getName().equals(fld.get("FRAMING_DIALECT"));
                    boolean isColaBSerialization = CoLaDialect.COLA_B.getName().equals(fld.get("SERIALIZATION_DIALECT"));
                    // For the second pattern, candidates that use CoLa B in framing or
                    // serialization are removed and nothing is added.
                    if (isCoLaB || isColaBSerialization) {
                        downscale.add(fld);
                    }
                }
            }
        }
        infoList.removeAll(downscale);
        // Derived half duplex copies are appended at the end of the list.
        infoList.addAll(upscale);
    }

    @Override
    public void addScannerListener(IScannerListener listener) {
        m_listenerSupport.addScannerListener(listener);
    }

    @Override
    public void removeScannerListener(IScannerListener listener) {
        m_listenerSupport.removeScannerListener(listener);
    }

    @Override
    public void addScannerListener(ScannerListener listener) {
        m_listenerSupport.addListener(listener);
    }

    @Override
    public void removeScannerListener(ScannerListener listener) {
        m_listenerSupport.removeListener(listener);
    }

    /**
     * Starts one ScannerThread per candidate, then joins them in start order and reports each
     * result. A SUCCESS records the candidate's dialect as preferred. A SUCCESS or ERROR removes
     * the remaining group for that connection and reports its candidates as SKIPPED, while any
     * other result code leaves them for a later round.
     */
    private void scanBranch(List<ScanInfo> scanGroup, Map<ConnectInfo, List<ScanInfo>> groups) {
        List<ScannerThread> threads = new ArrayList<ScannerThread>();
        try {
            for (int i = 0; i < scanGroup.size(); i++) {
                ScanInfo cur = scanGroup.get(i);
                ScannerThread t = new ScannerThread(new ConnectInfo(cur), m_scanProcedure);
                threads.add(t);
                t.start();
                // Staggers the starts by THREAD_START_OFFSET; an interrupt here lands in the catch
                // with every thread started so far still in threads.
                Thread.sleep(THREAD_START_OFFSET);
            }
            for (Iterator<ScannerThread> iter = threads.iterator(); iter.hasNext();) {
                ScannerThread t = iter.next();
                t.join();
                // Joined threads leave the list, so on interruption only the ones not yet joined
                // are interrupted and waited for.
                iter.remove();

                LOG.log(Level.FINER, "received result: " + t.getResult());

                m_listenerSupport.reportResult(t.getResult());

                int resultCode = t.getResult().getResult();
                if (resultCode == IScanResult.SUCCESS) {
                    m_preferredDialect = resolve(t.getResult().getConnectInfo());
                }

                if (resultCode == IScanResult.SUCCESS || resultCode == IScanResult.ERROR) {
                    // The group key comes from the result's connection info, so removal relies on
                    // the result carrying the same significant properties as the candidate.
                    ConnectInfo info = extractSignificantProperties(t.getResult().getConnectInfo());
                    reportRemoved(groups.remove(info), IScanResult.SKIPPED);
                }

            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets scan see the interruption and stop its loop.
            interruptWorkerThreads(threads);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reports each candidate in the list as a ScanResult with the given reason code; a null list,
     * as Map.remove returns for an absent key, reports nothing.
     */
    private void reportRemoved(List<ScanInfo> remove, int reason) {
        if (remove != null) {
            for (ScanInfo scanInfo : remove) {
                ScanResult result = new ScanResult(new ConnectInfo(scanInfo), reason);
                LOG.log(Level.FINE, "removed: " + result);
                m_listenerSupport.reportResult(result);
            }
        }
    }

    /**
     * Interrupts each worker and waits for it to end; an interrupt during one join is swallowed
     * and the loop goes on to the next worker.
     */
    private void interruptWorkerThreads(Collection<ScannerThread> workerThreads) {
        for (Iterator<ScannerThread> iter = workerThreads.iterator(); iter.hasNext();) {
            Thread t = iter.next();
            try {
                t.interrupt();
                t.join();
            } catch (InterruptedException e1) {
            }
        }
    }

    /**
     * Counts candidates across all groups, not the groups themselves.
     */
    private static final int sizeOf(Map<ConnectInfo, List<ScanInfo>> groups) {
        int n = 0;
        for (List<ScanInfo> cur : groups.values()) {
            n += cur.size();
        }
        return n;
    }

    /**
     * Copies the map and keeps only SIGNIFICANT_COMMINFO_PROPERTIES. For example, a candidate with
     * IP_ADDRESS, TCP_PORT and FRAMING_DIALECT yields a key with just IP_ADDRESS and TCP_PORT, so
     * all dialects of one address and port land in one group.
     */
    private static final ConnectInfo extractSignificantProperties(CommInfo info) {
        Map<String, Object> m = new HashMap<String, Object>(info);
        for (Iterator<String> iter = m.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            if (!SIGNIFICANT_COMMINFO_PROPERTIES.contains(key)) {
                iter.remove();
            }
        }
        return new ConnectInfo(m);
    }

    /**
     * Maps the framing and serialization dialect pair to a code. A/A gives DIALECT_A, B/B gives
     * DIALECT_B, framing B with serialization A gives DIALECT_AB, and framing A with serialization
     * B gives DIALECT_BA. A missing key or any other value gives DIALECT_NONE.
     */
    private static final int resolve(CommInfo comm) {
        if (!comm.containsKey("FRAMING_DIALECT") || !comm.containsKey("SERIALIZATION_DIALECT")) {
            return DIALECT_NONE;
        }
        if (CoLaDialect.COLA_A.getName().equals(comm.get("FRAMING_DIALECT"))) {
            if (CoLaDialect.COLA_A.getName().equals(comm.get("SERIALIZATION_DIALECT"))) {
                return DIALECT_A;
            }
            if (CoLaDialect.COLA_B.getName().equals(comm.get("SERIALIZATION_DIALECT"))) {
                return DIALECT_BA;
            }
        }
        if (CoLaDialect.COLA_B.getName().equals(comm.get("FRAMING_DIALECT"))) {
            if (CoLaDialect.COLA_A.getName().equals(comm.get("SERIALIZATION_DIALECT"))) {
                return DIALECT_AB;
            }
            if (CoLaDialect.COLA_B.getName().equals(comm.get("SERIALIZATION_DIALECT"))) {
                return DIALECT_B;
            }
        }
        return DIALECT_NONE;
    }

}
