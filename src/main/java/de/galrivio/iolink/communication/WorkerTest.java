/*
 * A small Swing window that starts and stops a busy background thread using interrupt-and-join, as
 * the process-data worker does. Start disables itself and launches a daemon thread that prints a
 * counter until interrupted, then re-enables Start on the event dispatch thread. Stop interrupts
 * the thread and waits for it to finish.
 */
package de.galrivio.iolink.communication;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class WorkerTest extends JFrame {
    
    private JButton m_startButton;
    private JButton m_stopButton;
    private Thread m_worker;

    public WorkerTest() {
        super("Worker Test");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_startButton = new JButton("Start");
        m_stopButton = new JButton("Stop");
        
        setLayout(new BorderLayout());
        add(m_startButton, BorderLayout.NORTH);
        add(m_stopButton, BorderLayout.SOUTH);
        
        m_startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startWorker();
            }
        });
        
        m_stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopWorker();
            }
        });
        
        pack();
        setLocationRelativeTo(null);
    }
    
    protected void startWorker() {
        m_startButton.setEnabled(false);
        m_worker = new Thread("Worker") {
            @Override
            public void run() {
                System.out.println("Worker running.");
                int n = 0;
                // Thread.interrupted() clears the flag as it reads it, so the loop ends once per
                // interrupt.
                while(!Thread.interrupted()) {
                    System.out.println(n);
                    Thread.yield();
                    // ++n evaluates to the incremented value before the modulo, so n cycles from 0
                    // to 9: 9 becomes 10, and 10 % 10 gives 0.
                    n = ++n % 10;
                }
                
                // Swing components are changed only on the event dispatch thread, so re-enabling
                // the button is queued there.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        m_startButton.setEnabled(true);
                    }
                });
                
                System.out.println("Worker stopped.");
            }
        };
        m_worker.setDaemon(true);
        m_worker.start();
    }

    protected void stopWorker() {
        // Stop pressed before any Start finds no thread and returns. Pressing it again later joins
        // an already finished thread, which returns at once.
        if (m_worker == null) {
            return;
        }
        try {
            m_worker.interrupt();
            // This runs on the event dispatch thread, so the window blocks until the worker exits.
            // The queued re-enable runs only after the join returns.
            m_worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                new WorkerTest().setVisible(true);
            }
        });
    }
}
