/*
 * Writes a small workbook of word rows with EasyExcel, runs ReadExcelUtil.main on it, and checks
 * the captured console output. The rows are shuffled across levels 1 to 4, and one row has no
 * Simplified key. The test expects that row to be reported, level 4 to be left out, and the rest
 * printed in level order, with input order kept within level 1.
 */
package com.elnora.openai.common.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ReadExcelUtilTest {

    /** On Linux the Windows path in ReadExcelUtil is one file name in the working directory. */
    private final File workbook = new File("C:\\Users\\user\\Desktop\\test\\words.xlsx");

    @AfterEach
    void removeWorkbook() {
        // The boolean result is ignored, so cleanup does not fail when an earlier step never
        // created the file.
        workbook.delete();
    }

    private static ImportWordDto row(String text, String hskLevel) {
        ImportWordDto dto = new ImportWordDto();
        dto.setText(text);
        // The level column gets the same number with an "L" prefix, so hskLevel "2" gives "L2".
        dto.setLevel("L" + hskLevel);
        dto.setHskLevel(hskLevel);
        return dto;
    }

    @Test
    void printsLevelOneToThreeWordsInLevelOrder(CapturedOutput output) throws Exception {
        List<ImportWordDto> rows = new ArrayList<>();
        rows.add(row("{\"Simplified\":\"二\"}", "2"));
        rows.add(row("{\"Simplified\":\"一\"}", "1"));
        rows.add(row("{\"Simplified\":\"四\"}", "4"));
        rows.add(row("{\"Traditional\":\"無\"}", "1"));
        rows.add(row("{\"Simplified\":\"三\"}", "3"));
        rows.add(row("{\"Simplified\":\"也\"}", "1"));
        EasyExcel.write(workbook, ImportWordDto.class).sheet().doWrite(rows);

        ReadExcelUtil.main(new String[0]);

        assertTrue(output.getOut().contains("Simplified field is empty for text: {\"Traditional\":\"無\"}"));
        // The expected text puts the count and the JSON array on consecutive lines joined by "\n".
        assertTrue(output.getOut().contains("允许的词汇数量: 4\n[\"一\",\"也\",\"二\",\"三\"]"));
    }
}
