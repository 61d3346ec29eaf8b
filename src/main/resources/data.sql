-- Reference rows the jobs look up; merged at every start.
MERGE INTO STATUS (STATUS_ID, TYPE, CODE) KEY (STATUS_ID) VALUES
    (10, 'PN', '10'), (20, 'PN', '20'), (25, 'PN', '25'), (30, 'PN', '30'), (40, 'PN', '40');
-- stay group 2: containers; 20 at the customer, 70 in the expedition zone
MERGE INTO STAY (STAY_ID, STAYGROUP, CODE) KEY (STAY_ID) VALUES (220, 2, 20), (270, 2, 70);
-- settings kept once set: the e-mail attachment limit in MB and the folder of the debtors' PDF folders
MERGE INTO SYSTEMSETTING t USING (VALUES ('EMAILPDFMAXIMUMSIZE', '5'), ('PDFEXPORTPATH', './data/pdf/')) s (CODE, SETTINGVALUE)
    ON t.CODE = s.CODE WHEN NOT MATCHED THEN INSERT VALUES (s.CODE, s.SETTINGVALUE);
