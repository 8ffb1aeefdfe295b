/*
 * Sends the program's mails as plain-text SimpleMailMessage objects through JavaMailSender, all
 * from the address in email.from. E-mail actions take their subject and text from the tenant's
 * templates. Feedback goes to email.feedback-to together with the model it concerns. Both public
 * methods end in send.
 */
package com.welvaren.service.common;

import com.welvaren.domain.editor.Model;
import com.welvaren.domain.idm.User;
import com.welvaren.domain.idm.UserEmailAction;
import com.welvaren.service.editor.AlfrescoModelService;
import com.welvaren.service.runtime.EmailTemplateService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Sends the program's e-mails over SMTP.
 */
@Service
public class EmailService {

    @Autowired
    protected JavaMailSender mailSender;

    @Autowired
    protected AlfrescoModelService modelService;

    @Autowired
    protected EmailTemplateService emailTemplateService;

    @Value("${email.from}")
    protected String from;

    @Value("${email.feedback-to}")
    protected String feedbackTo;

    /**
     * Mails the user the link that runs an e-mail action, as their tenant's system template says.
     */
    public void sendEmailAction(User user, UserEmailAction.Type type, String link) {
        // ACTIVATE_ACCOUNT picks the activation template and any other type picks the
        // reset-password one. Map.of rejects a null link with a NullPointerException.
        String[] mail = emailTemplateService.render(user.getTenantId(), type == UserEmailAction.Type.ACTIVATE_ACCOUNT
                ? EmailTemplateService.ACTIVATE_ACCOUNT : EmailTemplateService.RESET_PASSWORD, Map.of("link", link));
        // The first element of render's array is used as the subject, the second as the body.
        send(user.getEmail(), mail[0], mail[1]);
    }

    /**
     * Mails a user's feedback, with the model it is about, to the feedback address in the settings.
     */
    public void postFeedback(User user, String feedback, Long modelId) {
        // A null feedback gives a body that starts with just a line break.
        StringBuilder text = new StringBuilder(feedback != null ? feedback : "").append("\n");
        if (modelId != null) {
            // The model must be visible to the current user through getVisibleModel; its editor
            // JSON is copied into the mail in full.
            Model model = modelService.getVisibleModel(modelId);
            text.append("\nModel: ").append(model.getName()).append(" (id ").append(model.getId()).append(", version ")
                .append(model.getVersion()).append(")\n").append(model.getModelEditorJson()).append("\n");
        }
        // The sender's email goes into the subject after the words Feedback from.
        send(feedbackTo, "Feedback from " + user.getEmail(), text.toString());
    }

    protected void send(String to, String subject, String text) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject(subject);
        message.setText(text);
        mailSender.send(message);
    }
}
