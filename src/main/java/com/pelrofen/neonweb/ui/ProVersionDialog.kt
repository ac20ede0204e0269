/*
 * Runs the Pro purchase flow. The user enters an email, a Robokassa payment screen is launched
 * through an activity-result contract, and the outcome arrives either through that result or
 * through a later manual status check of the saved invoice. Both paths share the ProgressStore:
 * the invoice id and email are saved before launch, and a confirmed payment sets Pro status and
 * clears the pending payment. All user feedback goes through the single paymentMessage state, and
 * a confirmed payment also opens a second dialog whose close ends the whole flow. When proActive
 * is true, only a status panel with a close button is drawn.
 */
package com.pelrofen.neonweb.ui

import android.util.Patterns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.pelrofen.neonweb.data.ProgressStore
import com.pelrofen.neonweb.payments.ProPayment
import com.pelrofen.neonweb.payments.ProPaymentContract
import com.pelrofen.neonweb.payments.ProPaymentRequest
import com.pelrofen.neonweb.payments.ProPaymentResult
import com.pelrofen.neonweb.payments.RobokassaPaymentStatus
import com.pelrofen.neonweb.payments.RobokassaStatusChecker
import com.pelrofen.neonweb.ui.theme.NeonAmber
import com.pelrofen.neonweb.ui.theme.NeonCyan
import com.pelrofen.neonweb.ui.theme.NeonMagenta
import com.pelrofen.neonweb.ui.theme.NeonMuted
import com.pelrofen.neonweb.ui.theme.NeonPanel
import com.pelrofen.neonweb.ui.theme.NeonViolet
import kotlinx.coroutines.launch

@Composable
fun ProVersionDialog(
    proActive: Boolean,
    progress: ProgressStore,
    onDismiss: () -> Unit,
) {
    // Starts from the saved pendingEmail, so reopening after an unfinished payment prefills the
    // address. Because of remember, later changes to pendingEmail do not reset the field.
    var customerEmail by remember { mutableStateOf(progress.pendingEmail) }
    // Set only by onPay when the pattern check fails, and cleared on every keystroke so the error
    // goes away as soon as the user edits.
    var emailError by remember { mutableStateOf(false) }
    // Null hides the message line. The launch result, the manual check and the config hint all
    // write to this one slot, and the last write wins.
    var paymentMessage by remember { mutableStateOf<String?>(null) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // This scope is cancelled when the dialog leaves composition, so a status check still running
    // at that point is dropped and its result never shown.
    val scope = rememberCoroutineScope()

    // Keyed only on progress. The lambda reads and writes the delegated state objects, so it
    // always sees current values without extra keys.
    val onPaymentResult = remember(progress) {
        { result: ProPaymentResult ->
            when (result) {
                is ProPaymentResult.Success -> {
                    // Mirrors the Paid branch of the manual check, so both confirmation paths
                    // leave the store in the same state.
                    progress.updateProStatus(true)
                    progress.clearPendingPayment()
                    paymentMessage = "Оплата подтверждена. Pro-версия активирована."
                    showSuccessDialog = true
                }
                // Cancel only sets a message. The pending invoice stays saved, so the check button
                // remains available.
                ProPaymentResult.Canceled -> {
                    paymentMessage = "Оплата отменена."
                }
                is ProPaymentResult.Error -> {
                    // An Error with a blank message still gets a generic not-yet-confirmed text
                    // instead of an empty line.
                    paymentMessage = result.message.ifBlank {
                        "Оплата пока не подтверждена."
                    }
                }
            }
        }
    }

    // The result of the payment screen is routed to onPaymentResult. The launcher is registered
    // with the activity-result registry during composition.
    val paymentLauncher = rememberLauncherForActivityResult(
        contract = ProPaymentContract,
        onResult = onPaymentResult,
    )

    // Asks Robokassa for the status of the last saved invoice.
    val onCheckPayment: () -> Unit = remember(progress, scope) {
        {
            val invoiceId = progress.pendingInvoiceId
            // An id of zero or less means nothing was saved. This matches the greater-than-zero
            // test that decides whether the check button is shown.
            if (invoiceId <= 0) {
                paymentMessage = "Нет сохранённого платежа для проверки."
            } else {
                // Set synchronously before the coroutine starts, so the user sees progress while
                // the network check runs.
                paymentMessage = "Проверяем статус оплаты..."
                scope.launch {
                    // The when covers every status, and each branch yields the message text, which
                    // is assigned once after the check returns.
                    paymentMessage = when (val status = RobokassaStatusChecker.check(invoiceId)) {
                        RobokassaPaymentStatus.Paid -> {
                            // The store is updated before showSuccessDialog is set, so the success
                            // dialog appears only after Pro status is saved.
                            progress.updateProStatus(true)
                            progress.clearPendingPayment()
                            showSuccessDialog = true
                            "Оплата подтверждена. Pro-версия активирована."
                        }
                        RobokassaPaymentStatus.NotPaid -> "Оплата ещё не подтверждена. Попробуйте позже."
                        RobokassaPaymentStatus.NotFound -> "Операция пока не найдена. Попробуйте позже."
                        is RobokassaPaymentStatus.Failed -> status.message
                    }
                }
            }
        }
    }

    // Tapping outside the dialog or pressing back calls onDismiss, the same as the close buttons.
    Dialog(onDismissRequest = onDismiss) {
        // The panel scrolls, so the pay and close buttons stay reachable within its 430dp.
        Surface(
            modifier = Modifier.heightIn(max = 430.dp).verticalScroll(rememberScrollState()),
            shape = RoundedCornerShape(30.dp),
            color = NeonPanel,
            border = BorderStroke(1.dp, NeonMagenta.copy(alpha = 0.58f)),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "NEONWEB PRO",
                    color = NeonMagenta,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    if (proActive) "PRO ВЕРСИЯ АКТИВНА" else "Убрать рекламу за 1 рубль",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )

                // The active branch shows paymentMessage in cyan. A confirmation written just
                // before proActive turns true is still visible here.
                if (proActive) {
                    Text(
                        "Реклама отключена. Обязательная реклама между блоками уровней и рекламные подсказки больше не показываются.",
                        color = NeonMuted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    paymentMessage?.let {
                        Text(
                            it,
                            color = NeonCyan,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    NeonButton(
                        text = "ЗАКРЫТЬ",
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        accent = NeonCyan,
                    )
                } else {
                    // Static benefit list. ProBenefit draws each line with a star marker.
                    ProBenefit("Без обязательной рекламы каждые 5 уровней")
                    ProBenefit("Следующие блоки уровней открываются сразу")
                    ProBenefit("Подсказки после лимита без просмотра рекламы")
                    ProBenefit("Разовая покупка · 1 ₽")
                    BoxedPaymentNote()

                    // Editing clears emailError at once. The supporting text swaps between the
                    // receipt note and the error text on that same flag.
                    OutlinedTextField(
                        value = customerEmail,
                        onValueChange = {
                            customerEmail = it
                            emailError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = ComposableSingletonsProVersionDialogKt.emailLabel,
                        isError = emailError,
                        supportingText = {
                            Text(
                                text = if (emailError) "Укажите корректный email" else "Robokassa отправит чек на этот адрес",
                                color = if (emailError) NeonMagenta else NeonMuted,
                            )
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    )

                    // Holds results, check progress and errors for the unpaid state, in amber.
                    paymentMessage?.let {
                        Text(
                            text = it,
                            color = NeonAmber,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    // Appears only after onPay has stored an invoice id above zero, giving a way
                    // to confirm a payment whose result never came back.
                    if (progress.pendingInvoiceId > 0) {
                        NeonButton(
                            text = "ПРОВЕРИТЬ ОПЛАТУ",
                            onClick = onCheckPayment,
                            modifier = Modifier.fillMaxWidth(),
                            accent = NeonAmber,
                        )
                    }

                    // Read once per composition for the button label and enabled state. onPay
                    // checks isConfigured again when tapped.
                    val canPay = ProPayment.isConfigured
                    // Reads customerEmail through its state delegate, so the address typed just
                    // before the tap is used even though the lambda is remembered.
                    val onPay: () -> Unit = remember(progress, paymentLauncher) {
                        {
                            val email = customerEmail.trim()
                            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                emailError = true
                            } else if (!ProPayment.isConfigured) {
                                paymentMessage = ProPayment.configHint
                            } else {
                                // The invoice is stored before launching so it can be checked later.
                                runCatching {
                                    // nextInvoiceId, the save and the launch all sit inside
                                    // runCatching. If the launch throws after the save, the
                                    // invoice stays stored and the check button appears.
                                    val invoiceId = ProPayment.nextInvoiceId()
                                    progress.savePendingPayment(invoiceId, email)
                                    paymentLauncher.launch(
                                        ProPaymentRequest(
                                            invoiceId = invoiceId,
                                            email = email,
                                            testMode = ProPayment.TEST_MODE,
                                        )
                                    )
                                }.onFailure {
                                    // Any failure to get an id, save or launch ends up here with a
                                    // single fixed message.
                                    paymentMessage = "Не удалось открыть платёжный экран Robokassa."
                                }
                            }
                        }
                    }

                    // When payment is not configured the button is disabled, so onPay cannot run
                    // from it.
                    NeonButton(
                        text = if (canPay) "ОПЛАТИТЬ 1 ₽" else "ОПЛАТА НЕ НАСТРОЕНА",
                        onClick = onPay,
                        modifier = Modifier.fillMaxWidth(),
                        accent = NeonMagenta,
                        enabled = canPay,
                    )

                    // Explains in magenta why payment is unavailable, using the same hint onPay
                    // would show.
                    if (!canPay) {
                        Text(
                            text = ProPayment.configHint,
                            color = NeonMagenta,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    NeonButton(
                        text = "ЗАКРЫТЬ",
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth(),
                        accent = NeonViolet,
                    )
                }
            }
        }
    }

    // Drawn as its own dialog window above the main one. Closing it resets the flag and then
    // dismisses the whole Pro dialog.
    if (showSuccessDialog) {
        ProActivatedDialog(
            onClose = {
                showSuccessDialog = false
                onDismiss()
            },
        )
    }
}

/**
 * Gradient-backed banner naming the payment provider and price, padded inside its rounded
 * background.
 */
@Composable
private fun BoxedPaymentNote() {
    Text(
        text = "Оплата через Robokassa · цифровой товар · 1 ₽",
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        NeonMagenta.copy(alpha = 0.14f),
                        NeonViolet.copy(alpha = 0.08f),
                    )
                ),
                shape = RoundedCornerShape(14.dp),
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        color = NeonAmber,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * One benefit line: an amber star beside slightly dimmed white text, spaced 10dp apart and centred
 * vertically.
 */
@Composable
private fun ProBenefit(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("✦", color = NeonAmber)
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.86f),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Confirmation shown after a successful payment. Both the button and a dismiss request call
 * onClose.
 */
@Composable
private fun ProActivatedDialog(onClose: () -> Unit) {
    Dialog(onDismissRequest = onClose) {
        // Capped at 410dp with no scrolling, unlike the main panel, since its content is fixed.
        Surface(
            modifier = Modifier.heightIn(max = 410.dp),
            shape = RoundedCornerShape(30.dp),
            color = NeonPanel,
            border = BorderStroke(1.dp, NeonCyan.copy(alpha = 0.7f)),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("✦", color = NeonCyan, style = MaterialTheme.typography.titleLarge)
                Text(
                    text = "PRO ВЕРСИЯ РАЗБЛОКИРОВАНА",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = "Оплата прошла успешно. Обязательная реклама между блоками уровней отключена.",
                    color = NeonMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "Подсказки после лимита теперь доступны без просмотра рекламы.",
                    color = NeonCyan.copy(alpha = 0.88f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                NeonButton(
                    text = "ОТЛИЧНО",
                    onClick = onClose,
                    modifier = Modifier.fillMaxWidth(),
                    accent = NeonCyan,
                )
            }
        }
    }
}
